/*
 * Builds the general settings screen. It sets the wrong-attempt summary, opens the recovery-email
 * and change-password screens, and mirrors the unlock-notification switch into a separate
 * preference key. It also lets the user pick a new folder for intruder photos. The picker result
 * comes back in onActivityResult, which saves the new path and starts CopyPhotosTask. That task
 * copies the old folder's contents in the background and deletes the old folder only after a
 * successful copy. The outer fields sourceDir, targetDir and currentStoragePath are shared between
 * the task and the fragment.
 */
package app.intruder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.Log;
import android.widget.Toast;

import com.calculator.vault.hide.lock.R;
import com.calculator.vault.hide.lock.calculator.StartActivity;
import com.calculator.vault.hide.lock.gallery.EmailRecovery;
import com.calculator.vault.hide.lock.utils.PrivateGallery;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class GeneralFragment extends BasePreferenceFragment  {
    File sourceDir;
    File targetDir;
    SharedPreferences defaultPrefs;
    private String currentStoragePath;
    private String newStoragePath;
    private SharedPreferences securePrefs;
    Preference storageLocationPref;
    /**
     * Only used to log when a result arrives with this request code.
     */
    final int adminRequestCode = 1002;

    public GeneralFragment() {
    }

    @Override
    public void setupPreferences(Bundle savedInstanceState) {
        super.setupPreferences(savedInstanceState);
        addPreferencesFromResource(R.xml.general_preference);

        securePrefs = PreferenceStore.getPreferences(getContext());

        // Resets the shared attempt counter each time this screen is set up.
        PrivateGallery.getInstance().attemptCount = 0;

        // Summary for number of wrong attempts
        final Preference attemptsPref = findPreference(getString(R.string.general_fragment_number_of_attempts_key));

        attemptsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Values arrive as strings, so they are parsed; a non-numeric value would throw
                // NumberFormatException.
                int numAttempt = Integer.parseInt((String) newValue);
                // More than one attempt gets the summary with the count, e.g. 3 gives the generic
                // text with 3; 1 or less gets the default text.
                if (numAttempt > 1)
                    attemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_generic_summary, numAttempt));
                else
                    attemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_default_summary));
                // Returning true lets the new value be stored.
                return true;
            }
        });

        // Applies the same rule to the stored value, with "1" used when nothing is saved, so a
        // fresh install shows the default summary.
        if (Integer.parseInt(securePrefs.getString(getString(R.string.general_fragment_number_of_attempts_key), "1")) > 1) {
            attemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_generic_summary,
                    Integer.parseInt(securePrefs.getString(getString(R.string.general_fragment_number_of_attempts_key),
                            "1"))));
        } else {
            attemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_default_summary));
        }

        findPreference(getString(R.string.general_fragment_email_key))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(getContext(), EmailRecovery.class));
                        return true;
                    }
                });
        findPreference(getString(R.string.general_fragment_password_key))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Sets both flags before StartActivity starts, so that screen finds them
                        // already saved.
                        AppUtils.putPreference(getContext(), "PREF_IS_CHANGE_PASSWORD_CLICKED", true);
                        AppUtils.putPreference(getContext(), "PREF_IS_OLD_PASSWORD_CONFIRMED", false);

                        startActivity(new Intent(getContext(), StartActivity.class));
                        return true;
                    }
                });

        storageLocationPref = findPreference(getString(R.string.settings_preference_photo_storage_location_key));
        defaultPrefs = PreferenceStore.getPreferences(getContext());
        // currentStoragePath is where CopyPhotosTask later copies from, falling back to
        // DefaultPaths.defaultPhotoFolder when nothing is saved.
        currentStoragePath = defaultPrefs.getString(getString(R.string.settings_preference_photo_storage_location_key), DefaultPaths.defaultPhotoFolder);

        storageLocationPref.setSummary(currentStoragePath);
        storageLocationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Configures the picker to return one directory, allow creating folders, and start
                // at the external storage root; the result is handled under request code 1001.
                Intent i = new Intent(getContext(), FilePickerActivity.class);
                i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
                i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);

                i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

                startActivityForResult(i, 1001);
                return true;
            }
        });
        SwitchPreferenceCompat deviceNotificationUnlock = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_preference_unlock_notification_key));
        deviceNotificationUnlock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Copies the switch state to "DEVICE_NOTI_ACTIVE_STATUS", and returning true also
                // lets the switch store its own value.
                boolean active = (boolean) newValue;
                SharedPreferences.Editor editor = PreferenceStore.getPreferences(getContext()).edit();
                editor.putBoolean("DEVICE_NOTI_ACTIVE_STATUS", active);
                editor.apply();
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d("GeneralFragment", "On Resume General Fragment");
        super.onResume();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }


    /**
     * copies the files
     * Called when the storage directory preference is changed.
     */
    public class CopyPhotosTask extends AsyncTask<File, Long, Boolean> {

        /**
         * Created in onPreExecute and used by the progress and finish callbacks, so it exists only
         * while the task runs.
         */
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(File... args) {
            // Expects exactly two arguments, the source and target folders, and stores them in the
            // outer fields so onCopyFinished can delete the source.
            sourceDir = args[0];
            targetDir = args[1];
            try {
                if (!targetDir.exists()) {

                    targetDir.mkdirs();
                }
                // The final true keeps file dates on the copies.
                FileUtils.copyDirectory(sourceDir, targetDir, true);

            } catch (IOException e) {
                e.printStackTrace();
                // Any IO or runtime failure returns false, so onCopyFinished leaves the source in
                // place.
                return false;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            onCopyFinished(success);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            onCopyProgress(values);
        }

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate dialog for the length of the copy.
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.intruder_photo_copying_dialog_message), true);
            progressDialog.show();
        }

        protected void onCopyFinished(Boolean success) {
            progressDialog.dismiss();
            // On failure only the dialog is closed; no files are deleted and currentStoragePath is
            // unchanged.
            if (!success) {
                return;
            }
            try {
                FileUtils.deleteDirectory(sourceDir);
                // Updated only after the old folder is deleted, so the next move copies from the
                // new location; if deletion throws, the old path is kept.
                currentStoragePath = targetDir.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        protected void onCopyProgress(Long... progress) {
            // Replaces the dialog text with the byte count in the first progress value.
            progressDialog.setMessage("Transferred " + progress[0] + " bytes");

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used when the picker is started.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            File directory = Utils.getFileForUri(uri);
            Log.d("SettingActivity", directory.getPath());
            // Only a writable folder is accepted; otherwise a toast is shown and nothing is saved
            // or copied.
            if (directory.canWrite()) {
                // Photos go into a subfolder of the choice, e.g. picking /sdcard/Pictures gives
                // /sdcard/Pictures/Intruder Selfie.
                newStoragePath = directory.getPath() + "/Intruder Selfie"; // Append folder name
                // Save the new storage path to preference
                SharedPreferences.Editor editor = PreferenceStore.getPreferences(getContext()).edit();
                editor.putString(getString(R.string.settings_preference_photo_storage_location_key), newStoragePath);
                editor.apply();
                // Update the summary in the preference screen
                storageLocationPref.setSummary(newStoragePath);
                // The path is saved and the summary updated before the copy starts, and the copy
                // runs from currentStoragePath to the new path.
                new CopyPhotosTask().execute(new File(currentStoragePath),
                        new File(newStoragePath));
            } else {
                Toast.makeText(getContext(), getString(R.string.storage_permission_error), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.d("SettingActivity", "Executed Connection Resolutions");
        }
        if (requestCode == adminRequestCode) {
            Log.d("GeneralFragment", "Administration not enabled!");
        }
    }
}
