/*
 * Robolectric tests for GalleryActivity, which lists one vault folder's files and copies files to
 * and from the shared pictures directory. setUp adds two folders to FolderDatabase, makes their
 * directories with kept.jpg only in Work, puts p1.jpg and p2.jpg in the pictures directory, then
 * opens the activity on the first stored folder. The tests drive the options-menu dialogs through
 * choose, tick rows through tick, and then check the files on disk and the list's row count.
 */
package app.intruder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.model.Folder;
import com.calculator.vault.hide.lock.model.FolderDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * work and home are the two folders' directories from FolderActivity.folderDir; pictures is
     * the shared directory that import reads and export writes.
     */
    private File work, home, pictures;
    private GalleryActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        FolderDatabase database = new FolderDatabase(RuntimeEnvironment.getApplication());
        database.addFolder("Work", "pw1");
        database.addFolder("Home", "pw2");
        // listsTheFolderMedia expects only kept.jpg, so folders.get(0) has to be Work, the folder
        // added first.
        List<Folder> folders = database.getFolders();
        work = FolderActivity.folderDir("Work");
        home = FolderActivity.folderDir("Home");
        work.mkdirs();
        home.mkdirs();
        new File(work, "kept.jpg").createNewFile();
        pictures = new File(Environment.getExternalStorageDirectory(), StoragePaths.picturesDirPath);
        pictures.mkdirs();
        new File(pictures, "p1.jpg").createNewFile();
        new File(pictures, "p2.jpg").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("BUNDLE_FOLDER", folders.get(0));
        // setup() runs the activity through create, start and resume, so the list is filled before
        // any test reads it.
        activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.lvmedia);
    }

    /**
     * Opens the dialog for a menu item, sets its checkbox when box is non-zero (0 means the dialog
     * has no box to set), then clicks the action button.
     */
    private void choose(int menuItem, boolean tick, int box, int action) {
        shadowOf(activity).clickMenuItem(menuItem);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (box != 0) {
            ((CheckBox) dialog.findViewById(box)).setChecked(tick);
        }
        dialog.findViewById(action).performClick();
    }

    /**
     * Ticks the first row whose item equals name and returns its index; a missing name fails with
     * an AssertionError naming it.
     */
    private int tick(String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                list.setItemChecked(i, true);
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void listsTheFolderMedia() {
        assertEquals(1, list.getCount());
        assertEquals("kept.jpg", list.getItemAtPosition(0));
    }

    @Test
    public void importCopiesTheGalleryAndTheBoxDeletesTheOriginals() {
        // With p1.jpg gone, only p2.jpg is copied, so the list grows from 1 row to 2 while the
        // original stays in pictures.
        new File(pictures, "p1.jpg").delete();
        choose(R.id.import_media, false, R.id.cbimportfromgallery, R.id.btnimport);
        assertTrue(new File(work, "p2.jpg").exists());
        assertTrue(new File(pictures, "p2.jpg").exists());
        assertEquals(2, list.getCount());

        // p3.jpg is a directory, not a file; the count stays at 2, so neither it nor a second
        // p2.jpg is added, and the ticked box removes the original p2.jpg.
        new File(pictures, "p3.jpg").mkdirs();
        choose(R.id.import_media, true, R.id.cbimportfromgallery, R.id.btnimport);
        assertFalse(new File(pictures, "p2.jpg").exists());
        assertTrue(new File(work, "p2.jpg").exists());
        assertEquals(2, list.getCount());
    }

    @Test
    public void exportCopiesTheTickedFilesAndTheBoxRemovesThem() throws Exception {
        new File(work, "other.jpg").createNewFile();
        // Calls the import directly: Work then holds kept, other, p1 and p2, which is 4 rows.
        activity.importFromGallery(false);
        choose(R.id.export_media, false, R.id.cbexporttogallery, R.id.btnexport);
        // Nothing is ticked yet, so export adds nothing and pictures still holds only p1 and p2.
        assertEquals(2, pictures.list().length);

        tick("kept.jpg");
        choose(R.id.export_media, false, R.id.cbexporttogallery, R.id.btnexport);
        assertTrue(new File(pictures, "kept.jpg").exists());
        assertTrue(new File(work, "kept.jpg").exists());

        // The final count of 3 (4 minus other.jpg) shows kept.jpg was not still ticked from the
        // earlier export.
        tick("other.jpg");
        choose(R.id.export_media, true, R.id.cbexporttogallery, R.id.btnexport);
        assertTrue(new File(pictures, "other.jpg").exists());
        assertFalse(new File(work, "other.jpg").exists());
        assertEquals(3, list.getCount());
        assertEquals(0, list.getCheckedItemCount());
    }

    @Test
    public void moveSendsTheTickedFilesToTheChosenFolder() throws Exception {
        new File(work, "other.jpg").createNewFile();
        activity.importFromGallery(false);
        tick("other.jpg");
        shadowOf(activity).clickMenuItem(R.id.move_media);
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        // Only one of the two folders is offered, so the folder being viewed is left out of the
        // move targets.
        assertEquals(1, folders.getListView().getCount());
        shadowOf(folders).clickOnItem(0);
        // Picking a folder brings up another dialog, and the move happens only when its btnmove is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnmove).performClick();
        assertTrue(new File(home, "other.jpg").exists());
        assertFalse(new File(work, "other.jpg").exists());
        assertTrue(new File(work, "kept.jpg").exists());
        assertEquals(3, list.getCount());
    }
}
