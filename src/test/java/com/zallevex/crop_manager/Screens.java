/*
 * Static helpers that drive Robolectric screens from the tests. Steps that post work to the main
 * thread (selecting a spinner row, reading the toolbar menu, confirming a dialog) run the paused
 * main looper afterwards, so their effects are visible before the next assertion. Typing does not
 * idle, so callers call idle() themselves when a screen must react to typed text. The helpers also
 * count and close cursors, and write the ads preference before report exports.
 */
package com.zallevex.crop_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.zallevex.crop_manager.app.WalletApplication;

import org.robolectric.shadows.ShadowAlertDialog;

import app.helper.FarmUtils;

/** Small drivers for the screens under test. */
public final class Screens {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Screens() {
    }

    public static void idle() {
        // Runs every main-looper task that is due now; with Robolectric's paused looper, posted
        // callbacks run only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Menu menu(Activity activity) {
        // Idles first so any pending menu inflation or invalidation has reached the toolbar before
        // its menu is returned.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    public static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // The spinner's selection callback is delivered through the looper, so without this idle
        // the screen would not yet see the new row.
        idle();
    }

    /** Selects the spinner row whose label is the given text. */
    public static void selectLabel(Activity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Looks the row up by text, so tests do not depend on the order in which spinner entries
        // were loaded.
        int index = FarmUtils.findLabelIndex(spinner, label);
        // Fails at once if the index found does not hold the wanted label, instead of driving the
        // form with another row.
        assertEquals(label, spinner.getItemAtPosition(index).toString());
        select(activity, spinnerId, index);
    }

    /**
     * Does not idle; callers idle when a field computed from this text must update before they
     * read it.
     */
    public static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    public static int count(Cursor cursor) {
        // Reads the count before closing, so the caller must pass a freshly fetched cursor that it
        // will not use again.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    public static void confirmLatestDialog() {
        // Takes the most recently shown alert dialog; assertNotNull fails the test when the action
        // showed no dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the positive button's handler, such as a database change and list
        // refresh, finish before the caller asserts.
        idle();
    }

    /** A farm without ads may export reports. */
    public static void noAds() {
        // commit() writes synchronously, so the preference is already stored when the test next
        // clicks print.
        PreferenceManager.getDefaultSharedPreferences(WalletApplication.getAppContext()).edit()
                .putBoolean(WalletApplication.getAppContext().getString(R.string.key_enable_ads), false).commit();
    }
}
