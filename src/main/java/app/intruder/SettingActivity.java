/*
 * Shows GeneralFragment as the whole screen. It is added only on first creation so that after
 * recreation the restored fragment is kept.
 */
package app.intruder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralFragment()).commit();
        }
    }
}
