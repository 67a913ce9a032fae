/*
 * Hosts IntruderPhotoFragment as the whole content view and adds the intruder photos menu.
 */
package app.intruder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.calculator.vault.hide.lock.R;

/**
 * Shows the intruder photos.
 */
public class GalleryActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new IntruderPhotoFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.intruder_photos_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
