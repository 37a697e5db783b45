package com.gartenex.android.core.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.gartenex.android.R;

/**
 * Preference Fragment screen for hidden settings access
 */
public class HiddenSettingsFragment extends PreferenceFragment {

    /**
     * Preference key to enable/disable VTest skipping mode
     */
    public static final String PREF_KEY_VISUAL_TEST_SKIP_MODE = "hidden_settings_visual_test_skip_mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Values from this XML are stored in the default shared preferences, where the skip-mode
        // key can be read.
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.hidden_settings);
    }
}
