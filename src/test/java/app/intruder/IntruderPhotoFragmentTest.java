/*
 * Robolectric tests for the intruder photo grid in GalleryActivity2. open creates the photo files
 * under DefaultPaths.defaultPhotoFolder before building the activity, because the grid loads its
 * files when it is created. The helpers tap and long-press grid cells and read the options menu.
 * Loading and deleting run off the main thread and report through the main looper, so checks idle
 * the looper first or poll with Waits.until. The controller is kept so tests can pause and resume
 * the activity.
 */
package app.intruder;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.utils.PrivateGallery;
import com.nononsenseapps.filepicker.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntruderPhotoFragmentTest {
    private File folder;
    private ActivityController<GalleryActivity2> controller;
    private GalleryActivity2 activity;
    private GridView grid;

    @Before
    public void setUp() {
        DefaultPaths.defaultPhotoFolder = new File(Environment.getExternalStorageDirectory(), "Intruder Selfie").getPath();
        folder = new File(DefaultPaths.defaultPhotoFolder);
        // The PrivateGallery singleton outlives each test, so the ad is cleared to let
        // asksForTheInterstitialAd see whether opening creates one.
        PrivateGallery.getInstance().interstitialAd = null;
    }

    private void open(String... photos) throws Exception {
        // mkdirs also creates the photo folder itself, and "old" lets paths such as old/c.jpg be
        // created, since createNewFile needs an existing parent.
        new File(folder, "old").mkdirs();
        for (String photo : photos) {
            new File(folder, photo).createNewFile();
        }
        controller = Robolectric.buildActivity(GalleryActivity2.class).setup();
        activity = controller.get();
        grid = (GridView) activity.findViewById(R.id.gridGallery);
    }

    private PhotoAdapter adapter() {
        return (PhotoAdapter) grid.getAdapter();
    }

    private boolean noMediaShown() {
        return activity.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE;
    }

    private void tap(int position) {
        // Builds the cell through the adapter so the click listener gets a real view; the position
        // also serves as the row id.
        grid.performItemClick(adapter().getView(position, null, grid), position, position);
    }

    private void longPress(int position) {
        // Calls the long-click listener directly with a null view, then idles the main looper so
        // work it posts runs before anything is checked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean deleteShown() {
        shadowOf(Looper.getMainLooper()).idle();
        // The delete item's visibility shows whether selection mode is on.
        return shadowOf(activity).getOptionsMenu().findItem(R.id.delete).isVisible();
    }

    private void tapAndChoose(int position, int action) {
        tap(position);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    @Test
    public void listsEveryPhotoInTheFolderAndItsSubfolders() throws Exception {
        open("a.jpg", "b.jpg", "old/c.jpg");
        // Opening writes .nomedia into the folder; the 3 photos include old/c.jpg, and the "old"
        // directory itself is not counted.
        assertTrue(new File(folder, ".nomedia").exists());
        assertEquals(3, adapter().getCount());
        assertFalse(noMediaShown());
    }

    @Test
    public void actionDialogOpensSharesAndDeletesAPhoto() throws Exception {
        open("a.jpg", "b.jpg");
        // The path is read from the adapter, since its order need not follow the file names.
        File photo = new File(adapter().getPhotoItem(1).path);
        tapAndChoose(1, R.id.openImage);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(photo, Utils.getFileForUri(view.getData()));

        tapAndChoose(1, R.id.shareImage);
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, and the photo's
        // content URI is in its EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ShareConstants.shareMessage, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(photo, Utils.getFileForUri(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        tapAndChoose(1, R.id.deleteImage);
        assertFalse(photo.exists());
        assertEquals(1, adapter().getCount());
    }

    @Test
    public void longPressSelectsAndTheMenuDeletesTheSelection() throws Exception {
        open("a.jpg", "b.jpg", "c.jpg");
        longPress(0);
        assertTrue(deleteShown());
        assertEquals(1, adapter().getSelectedItems().size());

        // In selection mode a tap toggles a cell: tapping 1 adds it and tapping 0 removes it,
        // which leaves only item 1; select_all selects everything, and a second select_all clears
        // it.
        tap(1);
        tap(0);
        assertEquals(adapter().getPhotoItem(1).path, adapter().getSelectedItems().get(0).path);
        shadowOf(activity).clickMenuItem(R.id.select_all);
        assertTrue(adapter().isAllSelected());
        shadowOf(activity).clickMenuItem(R.id.select_all);
        assertEquals(0, adapter().getSelectedItems().size());

        shadowOf(activity).clickMenuItem(R.id.select_all);
        shadowOf(activity).clickMenuItem(R.id.delete);
        // Deleting all three runs in the background; the no-media image appears once the grid is
        // empty, and selection mode ends.
        Waits.until(this::noMediaShown);
        assertFalse(new File(folder, "a.jpg").exists() || new File(folder, "c.jpg").exists());
        assertFalse(deleteShown());
    }

    @Test
    public void upAndBackLeaveSelectionModeWithNothingSelected() throws Exception {
        open("a.jpg", "b.jpg");
        longPress(0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(0, adapter().getSelectedItems().size());
        assertFalse(deleteShown());

        longPress(1);
        View root = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // A back key sent to the fragment's root view is handled (true) and clears the selection;
        // the next tap then opens the action dialog instead of selecting.
        assertTrue(root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, adapter().getSelectedItems().size());
        tap(0);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, adapter().getSelectedItems().size());
    }

    @Test
    public void reloadsFromANewStorageLocation() throws Exception {
        open("a.jpg");
        File moved = new File(Environment.getExternalStorageDirectory(), "Moved/Intruder Selfie");
        moved.mkdirs();
        new File(moved, "x.jpg").createNewFile();
        new File(moved, "y.jpg").createNewFile();
        // The location is read from the default shared preferences, and pause/resume reloads from
        // it: 2 photos, with a.jpg in the old folder no longer shown.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.settings_preference_photo_storage_location_key), moved.getPath()).commit();
        controller.pause().resume();
        Waits.until(() -> adapter().getCount() == 2);
        // Also waits until no IntruderPhotoFragment loader thread is still running, so none of
        // them outlives this test and touches the next one.
        Waits.until(IntruderPhotoFragmentTest::loaderThreadsEnded);
    }

    private static boolean loaderThreadsEnded() {
        // Any frame from a nested or anonymous IntruderPhotoFragment class, matched by the "$"
        // prefix, in any live thread counts as a loader still running.
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : trace) {
                if (frame.getClassName().startsWith(IntruderPhotoFragment.class.getName() + "$")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void asksForTheInterstitialAdOnResumeWhenOnline() throws Exception {
        open();
        // With the default network state, opening requests the ad; once there is no active
        // network, a resume leaves it null.
        assertNotNull(PrivateGallery.getInstance().interstitialAd);
        PrivateGallery.getInstance().interstitialAd = null;
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertNull(PrivateGallery.getInstance().interstitialAd);
    }
}
