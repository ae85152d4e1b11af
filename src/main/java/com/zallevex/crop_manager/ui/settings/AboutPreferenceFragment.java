package com.zallevex.crop_manager.ui.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zallevex.crop_manager.R;

public class AboutPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The host must be an AppCompatActivity with a support action bar set; there is no null
        // check on the bar, unlike the general settings fragment.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_about_farmers_wallet);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.fragment_about_preferences);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The key_about_gnucash preference must exist in the loaded XML. The listener is set again
        // on every resume and replaces the earlier one.
        Preference about = findPreference(getString(R.string.key_about_gnucash));
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // consume the click without any further action
                return true;
            }
        });
    }
}
