/*
 * Asks for a locked folder's password before opening it. On submit, validatePassword stores the
 * trimmed input, then onClick compares it to the folder's stored password. On a match it starts
 * GalleryActivity with the folder as the "BUNDLE_FOLDER" extra and closes the dialog. On a
 * mismatch it shows an error and keeps the dialog open. A reset button sends the folder password
 * to the saved recovery email when a network is available.
 */
package app.intruder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.model.Folder;

public class OpenLockedFolderDialog extends BaseDialog implements View.OnClickListener{
    private Button cancelButton, submitButton, resetPasswordButton;
    private EditText passwordInput;
    private TextView folderNameView;
    private Context context;

    /**
     * Filled by validatePassword and read in onClick right after it, so validation must run first.
     */
    private String enteredPassword;
    private Folder folder;
    public OpenLockedFolderDialog(Context context, Folder folder){
        super(context);
        this.context = context;
        this.folder = folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_open_locked_folder);

        initViews();
        findViews();
        setListeners();
    }

    private void initViews(){

    }

    private void findViews(){
        folderNameView = (TextView) findViewById(R.id.tvfoldername);
        passwordInput = (EditText) findViewById(R.id.etpassword);
        cancelButton = (Button) findViewById(R.id.btncancel);
        submitButton = (Button) findViewById(R.id.btnsubmit);
        resetPasswordButton = (Button) findViewById(R.id.btnresetpassword);

        folderNameView.setText(folder.name);
    }

    private void setListeners(){
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btncancel:
                dismiss();
                break;

            case R.id.btnsubmit:
                if(validatePassword()){
                    // The match is exact after trimming, e.g. a stored "1234" accepts "1234 " but
                    // not "123"; a mismatch selects the text for retyping.
                    if(enteredPassword.equals(folder.password)){
                        // Passing the folder as an extra requires Folder to be Serializable or
                        // Parcelable.
                        context.startActivity(new Intent(context, GalleryActivity.class).putExtra("BUNDLE_FOLDER", folder));
                        dismiss();
                    }else{
                        passwordInput.setError(context.getResources().getString(R.string.string_password_do_not_match));
                        passwordInput.requestFocus();
                        passwordInput.selectAll();
                    }
                }
                break;

            case R.id.btnresetpassword:
                resetPassword();
                break;
        }
    }

    private void resetPassword(){
        // Without a network only a message is shown, and nothing is sent.
        if(AppUtils.isNetworkAvailable(context)){
            // The context must be an Activity for this cast; the recipient is the "PREF_EMAILID"
            // preference and the content is the folder's stored password.
            RecoveryMailer.send((Activity)context, AppUtils.getStringPreference(context,
                    "PREF_EMAILID"), folder.password);
        }else{
            AppUtils.showMessage(context, context.getResources().getString(R.string.string_no_internet_conection));
        }
    }

    private boolean validatePassword(){
        boolean validPassword = true;
        enteredPassword = passwordInput.getText().toString().trim();

        // Only emptiness is checked here, e.g. "  " trims to "" and is rejected; the null check
        // always passes because toString never returns null.
        if (enteredPassword != null && enteredPassword.length() == 0) {

            validPassword = false;
            passwordInput.setError(context.getResources().getString(R.string.string_enter_password));
            passwordInput.requestFocus();
        }

        return validPassword;
    }
}
