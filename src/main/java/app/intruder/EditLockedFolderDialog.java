/*
 * Lets the user rename a locked folder and optionally change its password, once the folder's
 * current password has been typed in. The name and password edit area starts hidden, and a text
 * watcher reveals it only while the typed text equals the stored password. A checkbox shows or
 * hides the new-password fields. On save, isInputValid reads and checks the inputs into fields,
 * then onClick builds a new Folder from them and hands it to the owning FolderActivity through
 * updateFolder.
 */
package app.intruder;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.model.Folder;

public class EditLockedFolderDialog extends BaseDialog implements View.OnClickListener{
    private Button cancelButton, saveButton;
    private EditText passwordInput, folderNameInput, newPasswordInput, confirmPasswordInput;
    private CheckBox changePasswordCheckBox;
    private LinearLayout passwordLayout, changePasswordLayout;

    private TextView folderNameView;
    private Context context;
    private FolderActivity activity;

    /**
     * Written by isInputValid on every save attempt, along with folderName, newPassword and
     * confirmPassword; onClick reads them right after that call, so they only ever reflect the
     * latest attempt.
     */
    private boolean changePassword = false;
    private String folderName, newPassword, confirmPassword;

    private Folder folder;
    public EditLockedFolderDialog(Context context, Folder folder){
        super(context);
        this.context = context;
        // The dialog must be opened from a FolderActivity, otherwise this cast throws
        // ClassCastException.
        this.activity = (FolderActivity)context;
        this.folder = folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing these flags lets the EditTexts take focus and receive keyboard input; the
        // keyboard itself still starts hidden.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.dialog_edit_locked_folder);

        // findViews must run after setContentView, because every findViewById call depends on the
        // inflated layout.
        initViews();
        findViews();
        setListeners();
    }

    private void initViews(){

    }

    private void findViews(){
        folderNameView = (TextView) findViewById(R.id.tvfoldername);
        passwordInput = (EditText) findViewById(R.id.etpassword);
        folderNameInput = (EditText) findViewById(R.id.etfoldername);
        newPasswordInput = (EditText) findViewById(R.id.etnewpassword);
        confirmPasswordInput = (EditText) findViewById(R.id.etconfirmnewpassword);
        changePasswordCheckBox = (CheckBox) findViewById(R.id.cbchangepassword);
        changePasswordLayout = (LinearLayout) findViewById(R.id.llchangepassword);
        passwordLayout = (LinearLayout) findViewById(R.id.llpassword);
        cancelButton = (Button) findViewById(R.id.btncancel);
        saveButton = (Button) findViewById(R.id.btnsave);

        // The same current name fills both the read-only label and the editable input, so an
        // unchanged save keeps the name.
        String folderName = folder.name;
        folderNameView.setText(folderName);
        folderNameInput.setText(folderName);

        // The edit area stays hidden until the password watcher sees a match.
        passwordLayout.setVisibility(View.GONE);
    }

    private void setListeners(){
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The edit fields are shown only once the current password is entered
                String enteredPassword = passwordInput.getText().toString().trim();
                String strOldPassword = folder.password;

                // Compares exactly after trimming: with a stored "1234", typing "1234 " reveals
                // the area, while deleting back to "123" hides it again.
                if(enteredPassword.equals(strOldPassword)){
                    passwordLayout.setVisibility(View.VISIBLE);
                }else{
                    passwordLayout.setVisibility(View.GONE);
                }
            }
        });

        changePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only toggles visibility; whether a new password is applied is decided from the
                // checkbox state at save time.
                if(isChecked){
                    changePasswordLayout.setVisibility(View.VISIBLE);
                }else{
                    changePasswordLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btncancel:
                dismiss();
                break;

            case R.id.btnsave:
                // isInputValid must run first, because it fills changePassword, newPassword and
                // folderName, which this branch reads.
                if(isInputValid()){
                    if(changePassword){
                        // Keeps the original id and name as the first two arguments, passes the
                        // new password, and passes the edited name as the fourth argument; this
                        // method does not dismiss the dialog.
                        Folder folder = new Folder(this.folder.id, this.folder.name,
                                newPassword, folderName);
                        activity.updateFolder(folder);
                    }else{
                        // Same as above but reuses the stored password, so only the edited name
                        // changes.
                        Folder folder = new Folder(this.folder.id, this.folder.name,
                                this.folder.password, folderName);
                        activity.updateFolder(folder);
                    }
                }
                break;
        }
    }

    private boolean isInputValid(){
        boolean inputvalid = false;

        // Trimming makes a name of only spaces count as empty, e.g. "   " becomes "" and fails the
        // first check.
        folderName = folderNameInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        changePassword = changePasswordCheckBox.isChecked();

        // The null checks always pass because toString never returns null; only the length
        // decides. Checks run in order and stop at the first failing field, which gets the error
        // and focus.
        if (folderName != null && folderName.length() == 0) {

            folderNameInput.setError(context.getResources().getString(R.string.string_enter_foldername));
            folderNameInput.requestFocus();

        } else {

            if (changePassword) {

                if (newPassword != null && newPassword.length() == 0) {

                    newPasswordInput.setError(context.getResources().getString(R.string.string_enter_password));
                    newPasswordInput.requestFocus();

                } else if (confirmPassword != null && confirmPassword.length() == 0) {

                    confirmPasswordInput.setError(context.getResources().getString(R.string.string_enter_confirm_password));
                    confirmPasswordInput.requestFocus();

                } else if (confirmPassword.equals(newPassword)) {

                    // Reached only when both password fields are non-empty and equal, e.g. "abc"
                    // and "abc"; "abc" against "abd" falls to the mismatch branch, which selects
                    // the confirmation text for retyping.
                    inputvalid = true;

                } else {
                    confirmPasswordInput.setError(context.getResources().getString(R.string.string_password_do_not_match));
                    confirmPasswordInput.requestFocus();
                    confirmPasswordInput.selectAll();
                }
            }else{
                // Without a password change only a non-empty name is required.
                inputvalid = true;
            }
        }

        return inputvalid;
    }

    /**
     * Needs the views set up by onCreate; calling it earlier hits a null folderNameInput.
     */
    public void focusNameInput(){
        folderNameInput.requestFocus();
        folderNameInput.selectAll();
    }
}
