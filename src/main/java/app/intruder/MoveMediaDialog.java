/*
 * Asks the user to confirm moving media into the Folder given at construction. Cancel closes the
 * dialog, while confirming passes that same folder to the owning GalleryActivity's moveMedia and
 * then closes it. The dialog itself does not move anything.
 */
package app.intruder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.model.Folder;

public class MoveMediaDialog extends BaseDialog implements View.OnClickListener{
    private Context context;
    private Button cancelButton, moveButton;
    private GalleryActivity activity;

    private Folder folder;

    public MoveMediaDialog(Context context, Folder folder){
        super(context);
        this.context = context;
        // Must be created from a GalleryActivity, otherwise this cast throws ClassCastException.
        this.activity = (GalleryActivity)context;
        // Kept unchanged for the dialog's lifetime and passed as is when the move is confirmed.
        this.folder = folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_move_media);

        initViews();
        findViews();
        setListeners();
    }

    private void initViews(){

    }

    private void findViews(){
        cancelButton = (Button) findViewById(R.id.btncancel);
        moveButton = (Button) findViewById(R.id.btnmove);
    }

    private void setListeners(){
        cancelButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btncancel:
                dismiss();
                break;

            case R.id.btnmove:
                // The activity is called before dismiss, so the move starts while the dialog is
                // still attached.
                activity.moveMedia(folder);
                dismiss();
                break;
        }
    }
}
