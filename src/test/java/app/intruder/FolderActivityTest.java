/*
 * Robolectric tests that drive FolderActivity through its views and dialogs: adding folders,
 * opening one with its password, mailing a forgotten password, editing a folder's name and
 * password, and the menu. Helpers fill fields and click buttons as a user would, then read back
 * field errors, toasts and started intents. Each dialog is fetched with
 * ShadowDialog.getLatestDialog right after the click that opens it. setUp builds a fresh activity
 * for every test, and folders added within a test are visible to a second activity built in that
 * test.
 */
package app.intruder;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.model.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {
    private FolderActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // setup() runs the full lifecycle, so onCreate has already loaded the adapter from the
        // database.
        activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lvfolders);
    }

    /**
     * Fills both add fields and clicks the add button, taking the same path as a user tap.
     */
    private void add(String name, String password) {
        ((EditText) activity.findViewById(R.id.etfoldername)).setText(name);
        ((EditText) activity.findViewById(R.id.etpassword)).setText(password);
        activity.findViewById(R.id.btnadd).performClick();
    }

    private String error(Dialog dialog, int field) {
        // With a null dialog the field is looked up in the activity; otherwise in the dialog.
        // Returns null when the field shows no error.
        CharSequence error = ((EditText) (dialog == null ? activity.findViewById(field) : dialog.findViewById(field))).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Returns the dialog so that a button lookup and click can be chained onto the typing.
     */
    private Dialog type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        return dialog;
    }

    private Dialog openDialog(int position) {
        // Runs the item click listener, which shows OpenLockedFolderDialog for this row.
        list.performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog editDialog(int position) {
        // Calls the long-click listener directly with the row's position. FolderActivity's
        // listener does not use the null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addsFoldersAndRefusesEmptyFields() {
        add("", "pw");
        assertEquals(activity.getString(R.string.string_enter_foldername), error(null, R.id.etfoldername));
        // Each rejected add sets an error on its field and leaves the list empty.
        add("Work", "");
        assertEquals(activity.getString(R.string.string_enter_password), error(null, R.id.etpassword));
        assertEquals(0, list.getAdapter().getCount());

        add("Work", "pw1");
        add("Home", "pw2");
        assertTrue(FolderActivity.folderDir("Work").isDirectory());
        // A second activity is built to show that rows come from the database in id order: "Home",
        // added second, is row 1.
        ListView reopened = (ListView) Robolectric.buildActivity(FolderActivity.class).setup().get().findViewById(R.id.lvfolders);
        assertEquals(2, reopened.getAdapter().getCount());
        assertEquals("Home", reopened.getAdapter().getItem(1));
    }

    @Test
    public void opensAFolderOnlyWithItsPassword() {
        add("Work", "pw1");
        Dialog dialog = openDialog(0);
        // An empty submit is rejected with the enter-password error.
        dialog.findViewById(R.id.btnsubmit).performClick();
        assertEquals(activity.getString(R.string.string_enter_password), error(dialog, R.id.etpassword));
        type(dialog, R.id.etpassword, "wrong").findViewById(R.id.btnsubmit).performClick();
        assertEquals(activity.getString(R.string.string_password_do_not_match), error(dialog, R.id.etpassword));
        // A wrong password starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The right password starts GalleryActivity with the folder as the "BUNDLE_FOLDER" extra
        // and dismisses the dialog.
        type(dialog, R.id.etpassword, "pw1").findViewById(R.id.btnsubmit).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Work", ((Folder) started.getSerializableExtra("BUNDLE_FOLDER")).name);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgottenPasswordIsMailedOnlyWhenOnline() {
        // The recovery address is stored first, since the reset flow reads it from the
        // preferences.
        AppUtils.putPreference(activity, "PREF_EMAILID", "me@example.com");
        add("Work", "pw1");
        Dialog dialog = openDialog(0);
        // With the shadow's default network connected, reset starts a mail intent whose body
        // contains the folder's password.
        dialog.findViewById(R.id.btnresetpassword).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:me@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("pw1"));

        // A null active network makes isNetworkAvailable false, so reset shows the no-connection
        // toast and starts nothing.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.btnresetpassword).performClick();
        assertEquals(activity.getString(R.string.string_no_internet_conection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editDialogChecksItsFields() {
        add("Work", "pw1");
        Dialog dialog = editDialog(0);
        // The llpassword section stays hidden until the folder's current password is typed into
        // etpassword.
        assertEquals(View.GONE, dialog.findViewById(R.id.llpassword).getVisibility());
        type(dialog, R.id.etpassword, "pw1");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llpassword).getVisibility());

        // Save checks run in order: name, then new password, then its confirmation, then whether
        // the two match. The dialog stays open after each failure.
        type(dialog, R.id.etfoldername, "").findViewById(R.id.btnsave).performClick();
        assertEquals(activity.getString(R.string.string_enter_foldername), error(dialog, R.id.etfoldername));
        type(dialog, R.id.etfoldername, "Work");
        ((CheckBox) dialog.findViewById(R.id.cbchangepassword)).setChecked(true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llchangepassword).getVisibility());
        dialog.findViewById(R.id.btnsave).performClick();
        assertEquals(activity.getString(R.string.string_enter_password), error(dialog, R.id.etnewpassword));
        type(dialog, R.id.etnewpassword, "new").findViewById(R.id.btnsave).performClick();
        assertEquals(activity.getString(R.string.string_enter_confirm_password), error(dialog, R.id.etconfirmnewpassword));
        type(dialog, R.id.etconfirmnewpassword, "other").findViewById(R.id.btnsave).performClick();
        assertEquals(activity.getString(R.string.string_password_do_not_match), error(dialog, R.id.etconfirmnewpassword));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void editRenamesAndChangesThePasswordButNotToATakenName() {
        add("Work", "pw1");
        add("Home", "pw2");
        Dialog dialog = type(editDialog(0), R.id.etpassword, "pw1");
        // Renaming to "Home" is refused because that directory exists: a toast appears, the dialog
        // stays open, the name field gets focus, and the list is unchanged.
        type(dialog, R.id.etfoldername, "Home").findViewById(R.id.btnsave).performClick();
        assertEquals(activity.getString(R.string.string_folder_name_taken), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.etfoldername).isFocused());
        assertEquals("Work", list.getAdapter().getItem(0));

        // A free name with matching new passwords saves: the dialog closes, the row is renamed,
        // and the directory moves from "Work" to "Office".
        type(dialog, R.id.etfoldername, "Office");
        ((CheckBox) dialog.findViewById(R.id.cbchangepassword)).setChecked(true);
        type(dialog, R.id.etnewpassword, "pw3");
        type(dialog, R.id.etconfirmnewpassword, "pw3").findViewById(R.id.btnsave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Office", list.getAdapter().getItem(0));
        assertTrue(FolderActivity.folderDir("Office").isDirectory());
        assertFalse(FolderActivity.folderDir("Work").exists());

        // The edited folder now opens only with its new password, "pw3", and is passed on under
        // its new name.
        Dialog open = type(openDialog(0), R.id.etpassword, "pw3");
        open.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Office", ((Folder) shadowOf(activity).getNextStartedActivity().getSerializableExtra("BUNDLE_FOLDER")).name);
    }

    @Test
    public void menuOpensIntruderPhotosAndSettings() {
        // clickMenuItem dispatches to onOptionsItemSelected, as a real menu tap would.
        shadowOf(activity).clickMenuItem(R.id.intruder_photos);
        assertEquals(GalleryActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
