/*
 * Shows the files in one folder's directory as a multiple-choice list; the Folder arrives in the
 * intent extra "BUNDLE_FOLDER". Import copies or moves every plain file from the pictures
 * directory into the folder. Export and move act on the checked rows, copying through transfer and
 * deleting the source when asked. Every operation ends with loadMedia, which relists the directory
 * and clears the checks, so the files array and the list positions stay aligned. The import,
 * export and move dialogs call the public methods back with the user's choice.
 */
package app.intruder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.model.Folder;
import com.calculator.vault.hide.lock.model.FolderDatabase;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One locked folder's media, with import from and export to the device's gallery and moves to
 * another folder.
 */
public class GalleryActivity extends AppCompatActivity {
    private Folder folder;
    private File folderDir;
    /**
     * This array runs parallel to the list rows: files[i] is row i. It starts empty so
     * checkedFiles works before the first load.
     */
    private File[] files = new File[0];
    private ListView mediaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        folder = (Folder) getIntent().getSerializableExtra("BUNDLE_FOLDER");
        // The directory is derived from the folder name carried in the extra, the same way
        // FolderActivity derives it.
        folderDir = FolderActivity.folderDir(folder.name);
        setTitle(folder.name);
        mediaList = (ListView) findViewById(R.id.lvmedia);
        mediaList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        loadMedia();
    }

    private void loadMedia() {
        File[] listed = folderDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and that case is
        // shown as an empty list.
        files = listed == null ? new File[0] : listed;
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        // Choices are cleared before the new adapter is set, so old checked positions are not
        // applied to a new file order.
        mediaList.clearChoices();
        mediaList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private File galleryDir() {
        return new File(Environment.getExternalStorageDirectory(), StoragePaths.picturesDirPath);
    }

    private List<File> checkedFiles() {
        List<File> checked = new ArrayList<File>();
        // Positions that were never checked read as false. The loop is bounded by files.length, so
        // only listed files can be returned.
        SparseBooleanArray positions = mediaList.getCheckedItemPositions();
        for (int i = 0; i < files.length; i++) {
            if (positions.get(i)) {
                checked.add(files[i]);
            }
        }
        return checked;
    }

    /** Copies the file into the directory, or moves it there. */
    private void transfer(File file, File directory, boolean move) {
        try {
            // The copy keeps the file's name inside the target directory.
            FileUtils.copyFileToDirectory(file, directory);
            if (move) {
                // The source is deleted only after the copy has returned, so a failed copy leaves
                // the original in place.
                FileUtils.forceDelete(file);
            }
        } catch (IOException e) {
            // A failure is reported for that file only, and the caller's loop goes on to the next
            // file.
            AppUtils.showMessage(this, e.getMessage());
        }
    }

    public void importFromGallery(boolean deleteFromGallery) {
        File[] pictures = galleryDir().listFiles();
        if (pictures != null) {
            for (File picture : pictures) {
                // Subdirectories of the pictures directory are skipped; only its top-level files
                // are imported.
                if (picture.isFile()) {
                    transfer(picture, folderDir, deleteFromGallery);
                }
            }
        }
        loadMedia();
    }

    public void exportToGallery(boolean removeFromFolder) {
        for (File file : checkedFiles()) {
            transfer(file, galleryDir(), removeFromFolder);
        }
        loadMedia();
    }

    public void moveMedia(Folder target) {
        for (File file : checkedFiles()) {
            // Moving always deletes the source. The target directory is derived from the chosen
            // folder's name.
            transfer(file, FolderActivity.folderDir(target.name), true);
        }
        loadMedia();
    }

    private void chooseMoveTarget() {
        final List<Folder> others = new ArrayList<Folder>();
        List<String> names = new ArrayList<String>();
        FolderDatabase database = new FolderDatabase(this);
        for (Folder other : database.getFolders()) {
            // The current folder is left out by id, so files are never offered a move onto their
            // own directory.
            if (other.id != folder.id) {
                others.add(other);
                names.add(other.name);
            }
        }
        // This helper instance is opened only for this read, so it is closed here.
        database.close();
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_move)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation dialog calls moveMedia with this folder when the user
                        // agrees.
                        new MoveMediaDialog(GalleryActivity.this, others.get(which)).show();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.import_media:
                new ImportFromGalleryDialog(this).show();
                return true;
            case R.id.export_media:
                new ExportToGalleryDialog(this).show();
                return true;
            case R.id.move_media:
                chooseMoveTarget();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
