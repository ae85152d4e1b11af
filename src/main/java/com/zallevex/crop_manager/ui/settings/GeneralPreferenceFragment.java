package com.zallevex.crop_manager.ui.settings;

import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CommoditiesDbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * General settings screen. It fills the default-currency list from the commodities table and
 * writes the chosen currency through WalletApplication.
 */
public class GeneralPreferenceFragment extends PreferenceFragmentCompat
    implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener  {

    /**
     * Parallel lists: entry i is shown to the user and value i is stored. For example, a row with
     * mnemonic M and fullname F gives the entry "M - F" and the value "M".
     */
    List<CharSequence> mCurrencyEntries  = new ArrayList<>();
    List<CharSequence> mCurrencyEntryValues = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_general_prefs);
        }

        // Rows come sorted by mnemonic, so the list reads in that order. An empty table leaves
        // both lists empty. The lists are instance fields, so a new fragment starts with fresh
        // lists.
        Cursor cursor = CommoditiesDbAdapter.getInstance().fetchAllRecords(
                "mnemonic ASC");
        while (cursor.moveToNext()){
            String mnemonic = cursor.getString(cursor.getColumnIndexOrThrow("mnemonic"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("fullname"));

            mCurrencyEntries.add(mnemonic + " - " + name);
            mCurrencyEntryValues.add(mnemonic);
        }
        cursor.close();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.fragment_general_preferences);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the default-currency key has side effects; a change to any other preference is
        // still accepted.
        if (preference.getKey().equals(
                getString(R.string.key_default_currency))) {

            // Stores the new mnemonic. Returning true below lets the preference keep the new value
            // as well.
            WalletApplication.setDefaultCurrency(newValue.toString());

            //update the displayed value
            CommoditiesDbAdapter commoditiesDbAdapter = CommoditiesDbAdapter.getInstance();
            preference.setSummary(commoditiesDbAdapter.getCommodity(newValue.toString()).getDisplayName());
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        String defaultCurrencyCode = WalletApplication.getDefaultCurrency();
        // This is null if the loaded XML has no default-currency preference; then nothing below
        // runs.
        Preference preference = findPreference(getString(R.string.key_default_currency));
        if (preference != null) {
            CommoditiesDbAdapter commoditiesDbAdapter = CommoditiesDbAdapter.getInstance();
            preference.setSummary(commoditiesDbAdapter.getCommodity(defaultCurrencyCode).getDisplayName());
            preference.setOnPreferenceChangeListener(this);

            // Both arrays are sized from lists built together in onCreate, so entries and values
            // have equal length.
            CharSequence [] entries = new CharSequence[mCurrencyEntries.size()];
            CharSequence [] entryValues = new CharSequence[mCurrencyEntryValues.size()];
            // The cast requires the default-currency preference to be declared as a
            // ListPreference.
            ListPreference listPref = (ListPreference) preference;
            listPref.setEntries(mCurrencyEntries
                    .toArray(entries));
            listPref.setEntryValues(mCurrencyEntryValues
                    .toArray(entryValues));
        }
    }
}
