/*
 * Static helpers that let screens make one call to read or write a setting in the shared default
 * preferences, to check for an active network, or to show a short toast.
 */
package app.intruder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AppUtils {

    public static void putPreference(Context context, String key, boolean value) {
        // apply() writes to disk in the background, but later reads through the same preferences
        // see the new value at once.
        PreferenceStore.getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putPreference(Context context, String key, String value) {
        PreferenceStore.getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringPreference(Context context, String key) {
        // A key that was never written reads as the empty string, which callers treat as "not
        // set".
        return PreferenceStore.getPreferences(context).getString(key, "");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as offline here.
        return network != null && network.isConnected();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
