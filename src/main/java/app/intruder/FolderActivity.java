/*
 * Lists folder rows from FolderDatabase, each backed by a directory on external storage named
 * after the folder. Adding a folder writes a row and creates its directory. Tapping a row opens
 * OpenLockedFolderDialog, and long-pressing opens EditLockedFolderDialog, which calls back into
 * updateFolder. The folders list and the adapter rows share one order, so a clicked position maps
 * straight to its Folder, and loadFolders reruns after every database change to keep the two in
 * step.
 */
package app.intruder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.model.Folder;
import com.calculator.vault.hide.lock.model.FolderDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of locked folders, the app's home once the passcode is entered.
 */
public class FolderActivity extends AppCompatActivity {
    private FolderDatabase database;
    /**
     * loadFolders replaces this list wholesale, and its index order always matches the adapter's
     * rows.
     */
    private List<Folder> folders = new ArrayList<Folder>();
    private ArrayAdapter<String> adapter;
    private EditText folderNameInput, passwordInput;
    /**
     * updateFolder focuses and dismisses this dialog, so it expects to be called from the dialog
     * most recently opened by the long-click listener.
     */
    private EditLockedFolderDialog editDialog;

    /** Where a locked folder's files are kept. */
    public static File folderDir(String name) {
        // The folder name is appended to StoragePaths.foldersDirPath under the external storage
        // root. For example, "Work" resolves to root + foldersDirPath + "Work".
        return new File(Environment.getExternalStorageDirectory(), StoragePaths.foldersDirPath + name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        database = new FolderDatabase(this);
        folderNameInput = (EditText) findViewById(R.id.etfoldername);
        passwordInput = (EditText) findViewById(R.id.etpassword);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView folderList = (ListView) findViewById(R.id.lvfolders);
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes folders, which loadFolders fills in the same order as the
                // adapter rows.
                new OpenLockedFolderDialog(FolderActivity.this, folders.get(position)).show();
            }
        });
        folderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                editDialog = new EditLockedFolderDialog(FolderActivity.this, folders.get(position));
                editDialog.show();
                // Returning true consumes the long press, so the plain item click does not fire as
                // well.
                return true;
            }
        });
        findViewById(R.id.btnadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFolder();
            }
        });
        loadFolders();
    }

    private void loadFolders() {
        // The database returns rows ordered by id, so a newly added folder appears at the bottom.
        folders = database.getFolders();
        adapter.clear();
        for (Folder folder : folders) {
            adapter.add(folder.name);
        }
    }

    private void addFolder() {
        // Both inputs are trimmed, so " Work " and "Work" give the same folder and directory name.
        String name = folderNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (name.length() == 0) {
            folderNameInput.setError(getString(R.string.string_enter_foldername));
        } else if (password.length() == 0) {
            passwordInput.setError(getString(R.string.string_enter_password));
        } else if (folderDir(name).exists()) {
            folderNameInput.setError(getString(R.string.string_folder_name_taken));
        } else {
            // The row is written first, then the directory is created. The inputs are cleared and
            // the list reloaded so the new row shows.
            database.addFolder(name, password);
            folderDir(name).mkdirs();
            folderNameInput.setText("");
            passwordInput.setText("");
            loadFolders();
        }
    }

    /** Saves an edited folder: its new name, which renames its directory, and its password. */
    public void updateFolder(Folder folder) {
        // newName equals name unless the edit dialog changed it, because getFolders sets both to
        // the stored name.
        if (!folder.newName.equals(folder.name)) {
            File newDir = folderDir(folder.newName);
            // A rename onto an existing directory is refused: a toast is shown, the name field
            // gets focus, the dialog stays open, and nothing is saved.
            if (newDir.exists()) {
                AppUtils.showMessage(this, getString(R.string.string_folder_name_taken));
                editDialog.focusNameInput();
                return;
            }
            // The directory is renamed before the row is updated, so both then go by newName.
            folderDir(folder.name).renameTo(newDir);
        }
        // Saves newName and the password against this folder's id, then reloads the list and
        // closes the dialog.
        database.updateFolder(folder);
        loadFolders();
        editDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The intruder-photos item opens GalleryActivity2 and the settings item opens
        // SettingActivity. Any other item goes to the default handling.
        switch (item.getItemId()) {
            case R.id.intruder_photos:
                startActivity(new Intent(this, GalleryActivity2.class));
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
