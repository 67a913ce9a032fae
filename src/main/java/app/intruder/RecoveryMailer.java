/*
 * Builds a mailto intent carrying a subject and a body that embeds the password through a format
 * string, then starts it. ACTION_SENDTO with a mailto URI limits the choice of handler to mail
 * apps.
 */
package app.intruder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calculator.vault.hide.lock.R;

/**
 * Sends a locked folder's password to the recovery e-mail address through the user's mail app.
 */
public class RecoveryMailer {

    public static void send(Activity activity, String email, String password) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.string_recovery_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.string_recovery_mail_text, password));
        activity.startActivity(intent);
    }
}
