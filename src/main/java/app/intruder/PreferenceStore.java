/*
 * Returns the app's default SharedPreferences, the single store that AppUtils and StartActivity
 * read and write settings through.
 */
package app.intruder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: the default preferences, the same file the preference screens write.
 */
public class PreferenceStore {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
