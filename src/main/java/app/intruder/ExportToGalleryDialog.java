/*
 * Shows a confirmation dialog for exporting media to the gallery, with a checkbox whose state is
 * forwarded to the owning GalleryActivity. Cancel only closes the dialog, while export calls
 * exportToGallery with the checkbox value and then closes it.
 */
package app.intruder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.calculator.vault.hide.lock.R;

public class ExportToGalleryDialog extends BaseDialog implements View.OnClickListener{
    private Context context;
    private Button cancelButton, exportButton;
    private CheckBox galleryCheckBox;
    private GalleryActivity activity;

    public ExportToGalleryDialog(Context context){
        super(context);
        this.context = context;
        // Must be created from a GalleryActivity, otherwise this cast throws ClassCastException.
        this.activity = (GalleryActivity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears focus-blocking window flags while keeping the keyboard hidden, as the other
        // dialogs here do.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_export_to_gallery);

        initViews();
        findViews();
        setListeners();
    }

    private void initViews(){

    }

    private void findViews(){
        cancelButton = (Button) findViewById(R.id.btncancel);
        exportButton = (Button) findViewById(R.id.btnexport);
        galleryCheckBox = (CheckBox) findViewById(R.id.cbexporttogallery);
    }

    private void setListeners(){
        cancelButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btncancel:
                dismiss();
                break;

            case R.id.btnexport:
                // The checkbox state is read at click time and the call is made before dismissing,
                // so the activity gets the value before the dialog goes away.
                activity.exportToGallery(galleryCheckBox.isChecked());
                dismiss();
                break;
        }
    }
}
