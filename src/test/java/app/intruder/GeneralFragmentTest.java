/*
 * Robolectric tests for the settings screen: SettingActivity hosts GeneralFragment in
 * android.R.id.content, and the tests find its preferences by their string-resource keys. They
 * check summaries, the values written to PreferenceStore, and the activities that clicks start;
 * Robolectric only records those intents, so the tests build EmailRecovery and StartActivity from
 * them or feed back a picker result. Seed any preference the fragment reads on creation before
 * calling open.
 */
package app.intruder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.widget.EditText;
import android.widget.GridView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.calculator.StartActivity;
import com.calculator.vault.hide.lock.gallery.EmailRecovery;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralFragmentTest {
    private SettingActivity activity;
    private GeneralFragment fragment;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // defaultPhotoFolder is static, so it is reset before each test to keep one test's folder
        // move from leaking into the next.
        DefaultPaths.defaultPhotoFolder = new File(Environment.getExternalStorageDirectory(), "Intruder Selfie").getPath();
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        fragment = (GeneralFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Reads the same store the fragment writes, so the assertions see its saves.
        prefs = PreferenceStore.getPreferences(activity);
    }

    private Preference preference(int key) {
        return fragment.findPreference(activity.getString(key));
    }

    @Test
    public void attemptsSummaryReadsTheDefaultTextForOneAndTheNumberAboveIt() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously and before open, so the summary built on creation already
        // reads "4".
        PreferenceStore.getPreferences(app).edit().putString(app.getString(R.string.general_fragment_number_of_attempts_key), "4").commit();
        open();
        ListPreference attempts = (ListPreference) preference(R.string.general_fragment_number_of_attempts_key);
        assertEquals("Take a photo after 4 wrong attempts", attempts.getSummary().toString());
        // callChangeListener runs the listener as a user's choice would, and true means the value
        // was accepted; "1" gives the default summary, while "3" gives the counted text.
        assertTrue(attempts.callChangeListener("1"));
        assertEquals(activity.getString(R.string.general_fragment_number_of_attempts_default_summary), attempts.getSummary().toString());
        attempts.callChangeListener("3");
        assertEquals("Take a photo after 3 wrong attempts", attempts.getSummary().toString());
    }

    @Test
    public void recoveryEmailIsShownAndSavedAndAnEmptyOneIsRefused() {
        open();
        AppUtils.putPreference(activity, "PREF_EMAILID", "old@example.com");
        preference(R.string.general_fragment_email_key).performClick();
        // getNextStartedActivity takes the recorded intent; EmailRecovery is built with it, so it
        // reads the email saved just before.
        Intent started = shadowOf(activity).getNextStartedActivity();
        EmailRecovery email = Robolectric.buildActivity(EmailRecovery.class, started).setup().get();
        EditText field = (EditText) email.findViewById(R.id.etemail);
        assertEquals("old@example.com", field.getText().toString());

        // A blank value gets a field error and leaves the saved email unchanged; a real address is
        // saved and the screen finishes.
        field.setText(" ");
        email.findViewById(R.id.btnsave).performClick();
        assertNotNull(field.getError());
        assertEquals("old@example.com", AppUtils.getStringPreference(email, "PREF_EMAILID"));

        field.setText("me@example.com");
        email.findViewById(R.id.btnsave).performClick();
        assertEquals("me@example.com", AppUtils.getStringPreference(email, "PREF_EMAILID"));
        assertTrue(email.isFinishing());
    }

    @Test
    public void changePasscodeAsksForTheCurrentOneThenSavesTheNewOne() {
        open();
        AppUtils.putPreference(activity, "PREF_PASSCODE", "1234");
        preference(R.string.general_fragment_password_key).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, started).setup().get();
        EditText field = (EditText) start.findViewById(R.id.etpasscode);
        assertEquals(start.getString(R.string.string_enter_current_passcode), field.getHint().toString());
        field.setText("9999");
        start.findViewById(R.id.btnok).performClick();
        assertNotNull(field.getError());
        assertFalse(prefs.getBoolean("PREF_IS_OLD_PASSWORD_CONFIRMED", true));

        field.setText("1234");
        start.findViewById(R.id.btnok).performClick();
        assertTrue(prefs.getBoolean("PREF_IS_OLD_PASSWORD_CONFIRMED", false));
        assertEquals(start.getString(R.string.string_enter_new_passcode), field.getHint().toString());

        field.setText("5678");
        start.findViewById(R.id.btnok).performClick();
        // After the new passcode both flags are written false, and StartActivity finishes without
        // starting anything, unlike a first-run unlock.
        assertEquals("5678", AppUtils.getStringPreference(start, "PREF_PASSCODE"));
        assertFalse(prefs.getBoolean("PREF_IS_CHANGE_PASSWORD_CLICKED", true));
        assertFalse(prefs.getBoolean("PREF_IS_OLD_PASSWORD_CONFIRMED", true));
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /**
     * Clicks the storage preference, checks that FilePickerActivity is started with mode extra 1,
     * then returns the directory as a RESULT_OK content URI.
     */
    private void pickDirectory(File directory) {
        preference(R.string.settings_preference_photo_storage_location_key).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("nononsense.intent.MODE", 0));
        // getUriForFile throws unless the authority matches a FileProvider declared for the app,
        // so the string must stay in step with that declaration.
        Intent result = new Intent().setData(FileProvider.getUriForFile(activity, "com.calculator.vault.hide.lock.provider", directory));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    @Test
    public void storageLocationMovesThePhotosToThePickedDirectory() throws Exception {
        File oldFolder = new File(DefaultPaths.defaultPhotoFolder);
        oldFolder.mkdirs();
        new File(oldFolder, "a.jpg").createNewFile();
        open();
        File picked = new File(Environment.getExternalStorageDirectory(), "Picked");
        picked.mkdirs();
        pickDirectory(picked);

        // The photo folder's name is appended to the picked directory: Picked becomes
        // Picked/Intruder Selfie, and both the stored value and the summary hold that path.
        final File newFolder = new File(picked, "Intruder Selfie");
        String key = activity.getString(R.string.settings_preference_photo_storage_location_key);
        assertEquals(newFolder.getPath(), prefs.getString(key, null));
        assertEquals(newFolder.getPath(), preference(R.string.settings_preference_photo_storage_location_key).getSummary().toString());
        // The move runs in the background, so this waits, idling the main looper, until the old
        // folder is gone.
        Waits.until(() -> !oldFolder.exists());
        assertTrue(new File(newFolder, "a.jpg").exists());

        // Picking the current location again must leave a.jpg in place; this waits for the dialog
        // shown for that pick to close.
        pickDirectory(picked);
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(newFolder, "a.jpg").exists());

        // A freshly built photo grid reads the new location and finds its one photo.
        GalleryActivity2 photos = Robolectric.buildActivity(GalleryActivity2.class).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.gridGallery);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void anUnwritableDirectoryIsRefused() {
        open();
        // Missing is never created, so the pick is refused with a toast and the location key stays
        // unset (null).
        pickDirectory(new File(Environment.getExternalStorageDirectory(), "Missing"));
        assertEquals(activity.getString(R.string.storage_permission_error), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString(activity.getString(R.string.settings_preference_photo_storage_location_key), null));
    }

    @Test
    public void unlockNotificationSwitchIsSaved() {
        open();
        preference(R.string.settings_preference_unlock_notification_key).performClick();
        // The switch is stored under DEVICE_NOTI_ACTIVE_STATUS, not its resource key; the default
        // false proves that true was written.
        assertTrue(prefs.getBoolean("DEVICE_NOTI_ACTIVE_STATUS", false));
    }
}
