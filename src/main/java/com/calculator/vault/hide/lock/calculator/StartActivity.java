/*
 * Checks entries against a passcode stored in the default preferences under PREF_PASSCODE, and
 * tracks a change of passcode with two flags. With no change pending, the first non-empty entry
 * becomes the passcode, and later entries must match it before FolderActivity opens. While
 * PREF_CHANGE is set, the current passcode must be entered first, which sets PREF_OLD_CONFIRMED;
 * the next entry becomes the new passcode and clears both flags. showPrompt picks its hint from
 * the same flags, so it runs again whenever they change.
 */
package com.calculator.vault.hide.lock.calculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.calculator.vault.hide.lock.R;

import app.intruder.AppUtils;
import app.intruder.FolderActivity;
import app.intruder.PreferenceStore;

/**
 * The passcode screen: sets the passcode at the first start, then opens the folders for the
 * right one. After "Change passcode" in the settings it asks for the current and a new passcode.
 */
public class StartActivity extends AppCompatActivity {
    private static final String PREF_PASSCODE = "PREF_PASSCODE";
    private static final String PREF_CHANGE = "PREF_IS_CHANGE_PASSWORD_CLICKED";
    /**
     * This flag only matters while PREF_CHANGE is true, and both flags are cleared together once
     * the new passcode is saved.
     */
    private static final String PREF_OLD_CONFIRMED = "PREF_IS_OLD_PASSWORD_CONFIRMED";

    private EditText passcodeInput;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        prefs = PreferenceStore.getPreferences(this);
        passcodeInput = (EditText) findViewById(R.id.etpasscode);
        findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        showPrompt();
    }

    private void showPrompt() {
        if (!prefs.getBoolean(PREF_CHANGE, false)) {
            passcodeInput.setHint(R.string.string_enter_passcode);
        } else if (prefs.getBoolean(PREF_OLD_CONFIRMED, false)) {
            passcodeInput.setHint(R.string.string_enter_new_passcode);
        } else {
            passcodeInput.setHint(R.string.string_enter_current_passcode);
        }
    }

    private void submit() {
        String entered = passcodeInput.getText().toString().trim();
        // This is the empty string when no passcode has been set yet.
        String passcode = AppUtils.getStringPreference(this, PREF_PASSCODE);
        boolean changing = prefs.getBoolean(PREF_CHANGE, false);

        if (entered.length() == 0) {
            passcodeInput.setError(getString(R.string.string_enter_password));
        } else if (changing && prefs.getBoolean(PREF_OLD_CONFIRMED, false)) {
            AppUtils.putPreference(this, PREF_PASSCODE, entered);
            AppUtils.putPreference(this, PREF_CHANGE, false);
            AppUtils.putPreference(this, PREF_OLD_CONFIRMED, false);
            finish();
        } else if (passcode.length() > 0 && !entered.equals(passcode)) {
            passcodeInput.setError(getString(R.string.string_password_do_not_match));
            passcodeInput.selectAll();
        } else if (changing) {
            // The current passcode matched, so the flag is set and the cleared field asks for the
            // new passcode through showPrompt.
            AppUtils.putPreference(this, PREF_OLD_CONFIRMED, true);
            passcodeInput.setText("");
            showPrompt();
        } else {
            // On first start the entry itself becomes the passcode. finish() then keeps this
            // screen off the back stack behind the folders.
            if (passcode.length() == 0) {
                AppUtils.putPreference(this, PREF_PASSCODE, entered);
            }
            startActivity(new Intent(this, FolderActivity.class));
            finish();
        }
    }
}
