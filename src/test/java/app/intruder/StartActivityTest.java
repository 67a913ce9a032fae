/*
 * Robolectric tests for the passcode screen StartActivity. enter types a passcode and presses OK,
 * and error reads the field's error. On first run, with no passcode saved, the first non-empty
 * entry is stored and FolderActivity is opened. Once a passcode is saved, only a matching entry
 * opens FolderActivity.
 */
package app.intruder;

import android.content.Intent;
import android.widget.EditText;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.calculator.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StartActivity activity;

    private void enter(String passcode) {
        ((EditText) activity.findViewById(R.id.etpasscode)).setText(passcode);
        activity.findViewById(R.id.btnok).performClick();
    }

    private CharSequence error() {
        return ((EditText) activity.findViewById(R.id.etpasscode)).getError();
    }

    @Test
    public void firstPasscodeIsSavedAndOpensTheFolders() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // An empty entry is refused, and the stored passcode stays "", which is what
        // getStringPreference gives here when nothing has been saved.
        enter("");
        assertEquals(activity.getString(R.string.string_enter_password), error().toString());
        assertEquals("", AppUtils.getStringPreference(activity, "PREF_PASSCODE"));

        enter("2468");
        assertEquals("2468", AppUtils.getStringPreference(activity, "PREF_PASSCODE"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), started.getComponent().getClassName());
        // After starting FolderActivity, StartActivity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheSavedPasscodeOpensTheFolders() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The passcode is saved after the activity is built, so the comparison reads it when OK is
        // clicked, not at creation.
        AppUtils.putPreference(activity, "PREF_PASSCODE", "2468");
        enter("1357");
        // A wrong entry only sets the error: nothing is started, the screen stays open and the
        // saved passcode is kept.
        assertEquals(activity.getString(R.string.string_password_do_not_match), error().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("2468", AppUtils.getStringPreference(activity, "PREF_PASSCODE"));

        enter("2468");
        assertEquals(FolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
