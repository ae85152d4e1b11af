package com.zallevex.crop_manager.ui.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.zallevex.crop_manager.R;

/**
 * Shows the preference headers screen from its XML resource, with no further setup.
 */
public class PreferenceHeadersFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_fragment_headers);
    }
}
