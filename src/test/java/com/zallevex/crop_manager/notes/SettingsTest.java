/*
 * Checks the settings and passcode screens under Robolectric. The first test takes the
 * default-currency ListPreference from GeneralPreferenceFragment, changes it through its change
 * listener and compares FarmUtils.formatCurrency output before and after. It then opens the about
 * fragment and navigates up back to the general one. The second test types codes on the keypad
 * through enter and follows the passcode steps by the prompt label, the latest toast and the
 * activity result. Its change case commits an enabled passcode to the default shared preferences
 * before building a new activity, which then starts by asking for the old code.
 */
package com.zallevex.crop_manager.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.passcode.PasscodePreferenceActivity;
import com.zallevex.crop_manager.ui.settings.AboutPreferenceFragment;
import com.zallevex.crop_manager.ui.settings.GeneralPreferenceFragment;
import com.zallevex.crop_manager.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import app.helper.FarmUtils;

/**
 * Settings: the default currency chosen from the commodities table changes how amounts are shown;
 * the about sub-screen; setting and changing the passcode.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void defaultCurrencyChangesHowAmountsAreShownAndAboutOpensOnTheBackStack() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        GeneralPreferenceFragment general =
                (GeneralPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        ListPreference currency = general.findPreference(activity.getString(R.string.key_default_currency));

        // The choices come from the commodities table: "EUR - Euro" shows, "EUR" is stored.
        assertTrue(Arrays.asList(currency.getEntryValues()).contains("EUR"));
        // Entries and entry values are parallel arrays: the index of "EUR" among the values picks
        // its display entry.
        int eur = Arrays.asList(currency.getEntryValues()).indexOf("EUR");
        assertTrue(currency.getEntries()[eur].toString().startsWith("EUR - "));

        // The same amount is formatted before and after the change, so any difference comes from
        // the currency alone.
        String before = FarmUtils.formatCurrency(1234.5);
        // callChangeListener runs the fragment's listener without the list dialog; it must return
        // true, and it updates both the application's default currency and the summary.
        assertTrue(currency.callChangeListener("EUR"));
        assertEquals("EUR", WalletApplication.getDefaultCurrency());
        assertTrue(currency.getSummary().toString().startsWith("EUR - "));
        String after = FarmUtils.formatCurrency(1234.5);
        assertFalse(after.equals(before));
        // The formatted string is the failure message, so a wrong symbol shows the actual output.
        assertTrue(after, after.contains("€"));

        // The about entry opens its screen on the back stack; back returns to the general one.
        Preference about = general.getPreferenceScreen().getPreference(1);
        // The about entry is taken by position 1 on the screen, so reordering the preferences
        // changes which entry this opens; true means the activity handled the switch.
        assertTrue(activity.onPreferenceStartFragment(general, about));
        // Fragment transactions commit on the main looper, so it is idled before the shown
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(shown instanceof AboutPreferenceFragment);
        assertEquals(activity.getString(R.string.title_about_farmers_wallet), activity.getTitle().toString());
        // Up must report success and, after idling, the general fragment is back in the container.
        assertTrue(activity.onSupportNavigateUp());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings) instanceof GeneralPreferenceFragment);
    }

    /**
     * Maps each digit to its button by c - '0', e.g. '7' gives index 7, seven_btn; a non-digit
     * would index outside the array and throw.
     */
    private static void enter(Activity activity, String code) {
        int[] buttons = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn,
                R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn};
        for (char c : code.toCharArray()) {
            activity.findViewById(buttons[c - '0']).performClick();
        }
        // After the last click the looper is advanced 600 ms, so delayed work the activity posted
        // runs before the caller checks the label or result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.passcode_label)).getText().toString();
    }

    @Test
    public void setAndChangeThePasscode() {
        // First passcode: enter it, a wrong confirmation is refused, the right one is returned.
        PasscodePreferenceActivity activity = Robolectric.buildActivity(PasscodePreferenceActivity.class).setup().get();
        enter(activity, "1234");
        // Four digits complete the first entry and switch the prompt to confirmation.
        assertEquals(activity.getString(R.string.label_confirm_passcode), label(activity));
        enter(activity, "4321");
        assertEquals(activity.getString(R.string.toast_invalid_passcode_confirmation), ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation only toasts; the activity stays open for another try.
        assertFalse(activity.isFinishing());
        enter(activity, "1234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The code comes back to the caller in the "passcode" extra of the result intent.
        assertEquals("1234", shadowOf(activity).getResultIntent().getStringExtra("passcode"));

        // Changing it: the old passcode is asked first and a wrong one is refused.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("enabled_passcode", true).putString("passcode", "1234").commit();
        // The new instance is built after the commit, so it starts with the passcode enabled and
        // asks for the old one.
        activity = Robolectric.buildActivity(PasscodePreferenceActivity.class, new Intent()).setup().get();
        assertEquals(activity.getString(R.string.label_old_passcode), label(activity));
        enter(activity, "9999");
        assertEquals(activity.getString(R.string.toast_wrong_passcode), ShadowToast.getTextOfLatestToast());
        // A wrong old code leaves the prompt on the old-passcode step.
        assertEquals(activity.getString(R.string.label_old_passcode), label(activity));
        enter(activity, "1234");
        assertEquals(activity.getString(R.string.label_new_passcode), label(activity));
        enter(activity, "5678");
        // The new code is entered twice, once as the entry and once as the confirmation, as in the
        // first part.
        enter(activity, "5678");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("5678", shadowOf(activity).getResultIntent().getStringExtra("passcode"));
    }
}
