/*
 * Edits the recovery address stored under PREF_EMAILID, the same key the forgotten-password flow
 * reads before mailing.
 */
package com.calculator.vault.hide.lock.gallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.calculator.vault.hide.lock.R;

import app.intruder.AppUtils;

/**
 * Sets the e-mail address that forgotten folder passwords are sent to.
 */
public class EmailRecovery extends AppCompatActivity {
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_recovery);
        emailInput = (EditText) findViewById(R.id.etemail);
        // Pre-fills the current address; an unset key shows as an empty field.
        emailInput.setText(AppUtils.getStringPreference(this, "PREF_EMAILID"));
        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString().trim();
                // Only an empty entry after trimming is rejected. Any other text is saved as typed
                // and the screen closes.
                if (email.length() == 0) {
                    emailInput.setError(getString(R.string.string_enter_email));
                } else {
                    AppUtils.putPreference(EmailRecovery.this, "PREF_EMAILID", email);
                    finish();
                }
            }
        });
    }
}
