/*
 * A preference fragment base that runs the setupPreferences hook once, during onCreate.
 */
package app.intruder;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * A preference screen that builds its preferences in setupPreferences.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so the preference manager is ready. Subclasses override
        // the hook, which does nothing by default.
        setupPreferences(savedInstanceState);
    }

    public void setupPreferences(Bundle savedInstanceState) {
    }
}
