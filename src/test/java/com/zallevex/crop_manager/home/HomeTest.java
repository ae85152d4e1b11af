/*
 * Starts HomeActivity from a launcher intent under Robolectric and checks which screen each card,
 * drawer item and button opens. Each started intent is taken from the application's queue and
 * compared by class name, or by action when it has no component. Access rules are set up by
 * writing values into the default preferences before the screen starts: user role, permissions, a
 * token, the web subscription flag and the passcode settings. The static
 * WalletApplication.launchTimestamp is reset in setUp and moved back in the passcode test, which
 * decides whether the lock screen appears. The queue is shared, so each check consumes the intent
 * it expects, and some tests first drain what startup itself launched.
 */
package com.zallevex.crop_manager.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.actions.ActionsActivity;
import com.zallevex.crop_manager.ui.activities.ActivitiesActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.CropsAndFieldsActivity;
import com.zallevex.crop_manager.ui.faqs.FaqsActivity;
import com.zallevex.crop_manager.ui.home.HomeActivity;
import com.zallevex.crop_manager.ui.notes.NoteListActivity;
import com.zallevex.crop_manager.ui.passcode.PasscodeLockScreenActivity;
import com.zallevex.crop_manager.ui.reports.FieldPlanReportActivity;
import com.zallevex.crop_manager.ui.reports.HarvestReportActivity;
import com.zallevex.crop_manager.ui.reports.PlantingReportActivity;
import com.zallevex.crop_manager.ui.reports.ReportActivity;
import com.zallevex.crop_manager.ui.reports.TreatmentsReportActivity;
import com.zallevex.crop_manager.ui.settings.SettingsActivity;
import com.zallevex.crop_manager.ui.sync.FarmAccountActivity;
import com.zallevex.crop_manager.ui.sync.LoginActivity;
import com.zallevex.crop_manager.ui.sync.SubscriptionActivity;
import com.zallevex.crop_manager.ui.transactions.TransactionsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the app: the home screen, its drawer, the passcode lock and the unpaid state.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The timestamp is static: start each test as if the app had just been used.
        WalletApplication.launchTimestamp = System.currentTimeMillis();
    }

    private HomeActivity startHome() {
        // setup takes the activity through create, start and resume; idling then runs work posted
        // during startup so its launches are queued before a test reads them.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcherIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * An explicit MAIN/LAUNCHER intent, shaped like a start from the app icon.
     */
    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, HomeActivity.class.getName());
    }

    private Intent nextStarted() {
        // Each call removes one intent from the application's queue, so intents started from any
        // activity appear here; it returns null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        assertNotNull("no screen was started", intent);
        // Explicit intents compare by class name; the VIEW links and the share chooser have no
        // component and compare by action. A null intent fails with a message instead of a
        // NullPointerException.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private void selectDrawerItem(HomeActivity home, int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // performIdentifierAction fires the menu's selection handling as if the item were tapped,
        // without opening the drawer first.
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsItsCardsAndTheDrawerOpensAndCloses() {
        HomeActivity home = startHome();

        assertEquals(app.getString(R.string.app_name), home.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.cardActions, R.id.cardCrops, R.id.cardActivities, R.id.cardTransactions,
                R.id.cardReports, R.id.fab_sync}) {
            // isShown holds only if the view and every ancestor are visible.
            assertTrue(home.findViewById(id).isShown());
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertFalse(drawer.isDrawerOpen(nav));

        // The toolbar's home button toggles the drawer
        shadowOf(home).clickMenuItem(android.R.id.home);
        // The drawer animates its slide, so without settle isDrawerOpen would still report the
        // state before the click.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(nav));
        assertEquals(app.getString(R.string.app_name),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.drawer_title)).getText().toString());
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(nav));
    }

    /**
     * Runs the drawer's slide to its end. Robolectric draws no frames, so the frames' scroll step
     * is called here while the clock moves on.
     */
    private static void settle(DrawerLayout drawer) {
        // 100 frames of 16 ms move the looper clock 1.6 s in total.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each call advances the drawer's slide by the time that has passed, as a drawn frame
            // would.
            drawer.computeScroll();
        }
    }

    @Test
    public void eachCardOpensItsScreen() {
        HomeActivity home = startHome();
        Object[][] cards = {
                {R.id.cardActions, ActionsActivity.class},
                {R.id.cardCrops, CropsAndFieldsActivity.class},
                {R.id.cardActivities, ActivitiesActivity.class},
                {R.id.cardTransactions, TransactionsListActivity.class},
                {R.id.cardReports, ReportActivity.class},
        };
        for (Object[] card : cards) {
            // The same home screen is reused; each click's intent is consumed before the next, so
            // a card that opens nothing yields null and fails inside target.
            home.findViewById((Integer) card[0]).performClick();
            assertEquals(((Class<?>) card[1]).getName(), target(nextStarted()));
        }
    }

    @Test
    public void farmSetupCardNeedsTheFarmSetupPermission() {
        // A logged-in member without the farm setup permission is refused
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_user_role), "Data entrant")
                .putString(app.getString(R.string.key_user_permissions), WalletApplication.cropsPermissionLabel)
                .commit();
        HomeActivity home = startHome();
        // Read once so the later assertNull sees only what the card click started.
        nextStarted(); // drop anything the start itself opened

        home.findViewById(R.id.cardActions).performClick();
        // The card opens nothing; the toast names the farm setup permission label that this
        // member's permission string lacks.
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.not_allowed) + WalletApplication.farmSetupPermissionLabel,
                latestToastText());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        HomeActivity home = startHome();
        Object[][] items = {
                {R.id.nav_item_field_report, FieldPlanReportActivity.class.getName()},
                {R.id.nav_item_notes, NoteListActivity.class.getName()},
                {R.id.nav_item_help, FaqsActivity.class.getName()},
                {R.id.nav_item_settings, SettingsActivity.class.getName()},
                {R.id.nav_item_remove_ads, SubscriptionActivity.class.getName()},
                {R.id.nav_item_recommend, Intent.ACTION_VIEW},
                {R.id.nav_item_blog, Intent.ACTION_VIEW},
                {R.id.nav_item_related, Intent.ACTION_VIEW},
                {R.id.nav_item_share, Intent.ACTION_CHOOSER},
                {R.id.nav_item_user_guide, Intent.ACTION_VIEW},
                {R.id.nav_item_privacy, Intent.ACTION_VIEW},
        };
        for (Object[] item : items) {
            selectDrawerItem(home, (Integer) item[0]);
            // Compares the stored class name or action string against target's result, using one
            // table for both kinds.
            assertEquals(item[1], target(nextStarted()));
        }

        // The account item: the login screen (opened from the menu) without a token, the account
        // screen with one
        selectDrawerItem(home, R.id.nav_item_web);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), target(login));
        // The extra's key and value are both "MENU".
        assertEquals("MENU", login.getStringExtra("MENU"));
        // The home screen is not restarted, so the token stored here takes effect by the next
        // click on the same item.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_token), "abc").commit();
        selectDrawerItem(home, R.id.nav_item_web);
        assertEquals(FarmAccountActivity.class.getName(), target(nextStarted()));
    }

    @Test
    public void billingStandInLeavesPremiumFeaturesLocked() {
        HomeActivity home = startHome();

        // The billing client connected and found no purchase: ads mode stays on, nothing is paid
        assertTrue(WalletApplication.isSubscriptionCheckedToday());
        assertTrue(WalletApplication.shouldShowAds());
        assertNull(WalletApplication.getSubscriptionToken());
        assertFalse(WalletApplication.isSubscriptionWebActive());

        // The premium reports offer the subscription instead of opening
        for (int id : new int[]{R.id.nav_item_planting_report, R.id.nav_item_treatments_report,
                R.id.nav_item_harvest_report}) {
            // A premium report item starts no screen for this user and shows the premium dialog
            // instead.
            selectDrawerItem(home, id);
            assertNull(nextStarted());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.title_premium_feature), shadowOf(dialog).getTitle().toString());
            // Each dialog is dismissed so the next item's check does not find one still showing
            // from before.
            dialog.dismiss();
        }
    }

    @Test
    public void premiumReportsOpenForAMemberOfASubscribedFarm() {
        // What the farm profile stores for a member whose farm subscription is active
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_user_role), "Data entrant")
                .putString(app.getString(R.string.key_user_permissions),
                        WalletApplication.plantingsReportPermissionLabel + ","
                                + WalletApplication.treatmentsReportPermissionLabel + ","
                                + WalletApplication.harvestsReportPermissionLabel)
                .putBoolean(app.getString(R.string.key_subscription_web_active), true)
                .commit();
        HomeActivity home = startHome();
        // Drains a launch from startup so the loop's first comparison reads the report screen's
        // intent.
        nextStarted(); // drop anything the start itself opened

        Object[][] items = {
                {R.id.nav_item_planting_report, PlantingReportActivity.class},
                {R.id.nav_item_treatments_report, TreatmentsReportActivity.class},
                {R.id.nav_item_harvest_report, HarvestReportActivity.class},
        };
        for (Object[] item : items) {
            selectDrawerItem(home, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), target(nextStarted()));
        }
    }

    @Test
    public void syncButtonOffersTheAccountDialogWhenLoggedOut() {
        HomeActivity home = startHome();

        // Logged out, the sync button shows an account dialog whose negative button leads to the
        // login screen.
        home.findViewById(R.id.fab_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.nav_menu_we), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), target(nextStarted()));
    }

    @Test
    public void passcodeLocksTheAppAndOnlyTheRightCodeUnlocks() {
        // The passcode is stored as plain text under the key "passcode", next to the switch that
        // enables it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_passcode), true)
                .putString("passcode", "1234")
                .commit();

        // Just used: no lock
        startHome();
        Intent started = nextStarted();
        // The start may open nothing or some other screen; only the lock screen is ruled out.
        assertTrue(started == null || !PasscodeLockScreenActivity.class.getName().equals(target(started)));

        // Away longer than the timeout: the lock screen comes up for HomeActivity
        WalletApplication.launchTimestamp = System.currentTimeMillis() - 60_000L;
        startHome();
        Intent lockIntent = nextStarted();
        assertEquals(PasscodeLockScreenActivity.class.getName(), target(lockIntent));
        // The extra names the calling class so the lock screen knows which screen to return to.
        assertEquals(HomeActivity.class.getName(), lockIntent.getStringExtra("passcode_class_caller"));

        // The lock activity is built from the intent home started, so it sees the same caller
        // extra.
        PasscodeLockScreenActivity lock = Robolectric.buildActivity(PasscodeLockScreenActivity.class, lockIntent)
                .setup().get();
        TextView box1 = lock.findViewById(R.id.passcode1);

        // A wrong code: a toast, the boxes are cleared and nothing opens
        enter(lock, R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.one_btn);
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.toast_wrong_passcode), latestToastText());
        // An empty first box shows the entered digits were cleared after the wrong code.
        assertEquals("", box1.getText().toString());

        // Delete takes back the last digit: 1, 2, delete, 2, 3, 4 gives 1234
        enter(lock, R.id.one_btn, R.id.two_btn, R.id.delete_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn);
        Intent back = nextStarted();
        assertEquals(HomeActivity.class.getName(), target(back));
        // The return to home is a MAIN intent that carries FLAG_ACTIVITY_CLEAR_TASK, so it starts
        // home in a fresh task.
        assertEquals(Intent.ACTION_MAIN, back.getAction());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Unlocked: the screen opens again without the lock
        startHome();
        started = nextStarted();
        assertTrue(started == null || !PasscodeLockScreenActivity.class.getName().equals(target(started)));
    }

    /** The text of the latest toast, plain or with the app's toast layout. */
    private static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        // With a custom view, the text is read from its android.R.id.message TextView, which that
        // layout is expected to hold.
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void enter(PasscodeLockScreenActivity lock, int... buttons) {
        // All buttons are clicked first and the clock is advanced once afterwards, so a four-digit
        // code is submitted only after the whole sequence.
        for (int button : buttons) {
            View view = lock.findViewById(button);
            view.performClick();
        }
        // The code is submitted 500 ms after the fourth digit
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
