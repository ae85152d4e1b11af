/*
 * Exercises the farm account flow end to end: a fresh FarmServer is started before each test,
 * ApiClient is pointed at it through a system property, and screens are then driven under
 * Robolectric while the server's stored records and the default shared preferences are checked.
 * Answers arrive asynchronously, so every step that talks to the server is followed by waitFor,
 * which pumps the main looper until a finishing flag or a stored value shows the work is done.
 * Several tests register and upload directly over HTTP with OkHttp to put the server in a known
 * state before the app logs in.
 */
package com.zallevex.crop_manager.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.Records;
import com.zallevex.crop_manager.Screens;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.CreateCropActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.ShowCropActivity;
import com.zallevex.crop_manager.ui.home.HomeActivity;
import com.zallevex.crop_manager.ui.sync.FarmAccountActivity;
import com.zallevex.crop_manager.ui.sync.LoginActivity;
import com.zallevex.crop_manager.ui.sync.SignupActivity;
import com.zallevex.crop_manager.ui.sync.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.network.ApiClient;
import farmserver.FarmServer;

import java.time.LocalDate;
import model.Crop;
import model.FieldModel;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The farm account against the server stand-in on 127.0.0.1: signup, login, sync up and down,
 * server deletions, a lapsed session and logout; and the subscription screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Fixed credentials can be reused by every test because each test gets a new server in setUp.
     */
    private static final String EMAIL = "ann@farm.test";
    private static final String PASSWORD = "secret-1";

    private FarmServer server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port; getBaseUrl reports the address actually
        // bound.
        server = new FarmServer().start("127.0.0.1", 0);
        // The app's client takes its base URL from this property; aServerError… changes it after
        // login and the later sync follows it.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @After
    public void tearDown() {
        // Clears the property so it does not carry over to other tests in the same JVM, then stops
        // this test's server.
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void signupLoginAndSyncUploadRecords() {
        // Sign up from a menu: the screen finishes with the owner's session stored.
        Intent menu = new Intent(context, SignupActivity.class).putExtra("MENU", "MENU");
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, menu).setup().get();
        type(signup, R.id.signupName, "Ann");
        type(signup, R.id.signupFarmName, "Green Acres");
        type(signup, R.id.signupEmail, EMAIL);
        type(signup, R.id.signupPassword, PASSWORD);
        signup.findViewById(R.id.btnSignup).performClick();
        // Robolectric does not run the network callbacks by itself; waitFor pumps the main looper
        // until the screen calls finish.
        waitFor(signup::isFinishing);
        String firstToken = pref(R.string.key_token);
        assertNotNull(firstToken);
        assertEquals("owner", pref(R.string.key_user_role));
        assertEquals(EMAIL, pref(R.string.key_user_email));
        assertEquals("Green Acres", pref(R.string.key_farm_name));
        // Signing up makes the user the farm's owner, which counts as a super user, and there is
        // no paid subscription yet.
        assertTrue(WalletApplication.isSuperUser());
        assertFalse(WalletApplication.isSubscriptionWebActive());
        assertNull(shadowOf(signup).getNextStartedActivity());

        // A forced login (no "MENU") gets a new token and the paid profile, and goes on home.
        server.setSubscriptionEnd(EMAIL, LocalDate.now().plusDays(30));
        LoginActivity login = login(EMAIL, PASSWORD, null);
        assertTrue(WalletApplication.isSubscriptionWebActive());
        // Each login issues a new token, replacing the one stored at signup.
        assertNotEquals(firstToken, pref(R.string.key_token));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Created after login, so these rows are new and not yet synced.
        Crop crop = Records.crop("Maize");
        FieldModel field = Records.field("North");

        syncFromAccountScreen();

        assertTrue(CropAdapter.getInstance().isSynced(crop.getUid()));
        assertTrue(FieldAdapter.getInstance().isSynced(field.getUid()));
        // stored fails the test if the uid is missing from the server's collection.
        assertEquals("Maize", stored(server.getRecords(EMAIL, "crops"), crop.getUid()).get("name").getAsString());
        assertEquals("North", stored(server.getRecords(EMAIL, "fields"), field.getUid()).get("name").getAsString());
        assertEquals(0, CropAdapter.getInstance().getUnSyncedCount());
    }

    @Test
    public void editOfASyncedCropIsUploadedByTheNextSyncAndStaysUndeletable() throws IOException {
        // Registered over HTTP, then logged in from a menu so no home screen is launched.
        register();
        login(EMAIL, PASSWORD, "MENU");
        Crop crop = Records.crop("Maize");
        syncFromAccountScreen();
        assertTrue(CropAdapter.getInstance().isSynced(crop.getUid()));

        // Renamed in its edit screen: the row waits for upload, and the next sync sends it.
        Intent intent = new Intent(context, CreateCropActivity.class).putExtra("fieldUid", crop.getUid());
        CreateCropActivity edit = Robolectric.buildActivity(CreateCropActivity.class, intent).setup().get();
        type(edit, R.id.name, "Sweet maize");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // Saving an edit marks the synced row as waiting for upload again: one unsynced crop.
        assertEquals(1, CropAdapter.getInstance().getUnSyncedCount());

        // The server still has it, so the device refuses to delete it.
        intent = new Intent(context, ShowCropActivity.class).putExtra("fieldUid", crop.getUid());
        ShowCropActivity show = Robolectric.buildActivity(ShowCropActivity.class, intent).setup().get();
        // The delete is confirmed, yet the crop is still there because the server holds it.
        shadowOf(show).clickMenuItem(R.id.action_delete_crop);
        Screens.confirmLatestDialog();
        assertNotNull(CropAdapter.getInstance().getCrop(crop.getUid()));
        syncFromAccountScreen();
        // The next sync sends the rename and marks the row synced again.
        assertEquals("Sweet maize", stored(server.getRecords(EMAIL, "crops"), crop.getUid()).get("name").getAsString());
        assertTrue(CropAdapter.getInstance().isSynced(crop.getUid()));
    }

    @Test
    public void secondInstallSyncsFarmRecordsDownAndServerDeletions() throws IOException {
        // Another device has created the farm and uploaded two crops.
        String token = register();
        // Posted with the registration token, as if from another device, so the server holds two
        // crops this install has never seen.
        post(token, "crops", "[{\"uid\":\"crop-1\",\"name\":\"Beans\",\"harvestUnit\":\"BAGS\",\"notes\":\"\"},"
                + "{\"uid\":\"crop-2\",\"name\":\"Kale\",\"harvestUnit\":\"KILOGRAMS\",\"notes\":\"leafy\"}]");

        // This empty install logs in to the same farm and syncs.
        login(EMAIL, PASSWORD, "MENU");
        syncFromAccountScreen();
        CropAdapter crops = CropAdapter.getInstance();
        assertTrue(crops.isSynced("crop-1"));
        assertTrue(crops.isSynced("crop-2"));
        // The pulled-down crop keeps the fields the other device sent.
        assertEquals("Kale", crops.getRecord(crops.getID("crop-2")).getName());

        // The farm deletes a crop on the server: the next sync deletes it here too.
        assertTrue(server.deleteRecord(EMAIL, "crops", "crop-1"));
        syncFromAccountScreen();
        // getID returns -1 for a uid with no local row, so the crop was deleted here too.
        assertEquals(-1, crops.getID("crop-1"));
        assertTrue(crops.isSynced("crop-2"));
    }

    @Test
    public void expiredTokenSendsUserBackToLogin() throws IOException {
        register();
        login(EMAIL, PASSWORD, "MENU");
        // Every token of the account is now rejected, so the sync's first authorised request
        // fails.
        server.expireTokens(EMAIL);

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.findViewById(R.id.fab_sync).performClick();
        // A rejected token makes the account screen finish rather than stay open, unlike a
        // successful sync.
        waitFor(account::isFinishing);

        assertNull(pref(R.string.key_token));
        assertNull(WalletApplication.getAuthorizationHeader());
        // lastStartedActivity drains the queue, so this is the final screen launched: the login
        // screen.
        assertEquals(LoginActivity.class.getName(), lastStartedActivity(account).getComponent().getClassName());
    }

    @Test
    public void aServerErrorEndsTheSyncWithAWarningAndKeepsTheSession() throws IOException {
        register();
        login(EMAIL, PASSWORD, "MENU");
        // A server that answers 404 to every request: the sync stops with a warning.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.getBaseUrl() + "gone/");

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.findViewById(R.id.fab_sync).performClick();
        // Taken right after the click, while the progress dialog of this sync is the latest
        // dialog.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The dialog closing marks the end of the failed sync.
        waitFor(() -> !progress.isShowing());

        assertEquals(context.getString(R.string.something_wrong), ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(android.R.id.message)).getText().toString());
        // A server error keeps the token, and the last refresh date stays null because the sync
        // never completed.
        assertNotNull(pref(R.string.key_token));
        assertNull(WalletApplication.getLastRefreshDate());
    }

    @Test
    public void logoutEndsTheSessionOnServerAndDevice() throws IOException {
        register();
        login(EMAIL, PASSWORD, "MENU");
        String token = pref(R.string.key_token);

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        // The account screen shows the logged-in email.
        assertEquals(EMAIL, ((android.widget.TextView) account.findViewById(R.id.emailTV)).getText().toString());
        shadowOf(account).clickMenuItem(R.id.logout);
        waitFor(account::isFinishing);

        assertNull(pref(R.string.key_token));
        Intent next = lastStartedActivity(account);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with the "MENU" extra after logout.
        assertEquals("MENU", next.getStringExtra("MENU"));
        // The server no longer takes the old token.
        try (Response response = http().newCall(new Request.Builder().url(server.getBaseUrl() + "profile")
                .header("Authorization", "Bearer " + token).build()).execute()) {
            assertEquals(401, response.code());
            assertEquals("Unauthenticated.", JsonParser.parseString(response.body().string())
                    .getAsJsonObject().get("message").getAsString());
        }
    }

    @Test
    public void subscriptionShowsThePricesAndAPurchaseLeavesTheAppUnpaid() {
        // Set before the screen starts so its price labels show this value.
        WalletApplication.setMonthlyPrice("$4.99");
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.monthlyPrice)).getText().toString().endsWith("$4.99"));
        assertTrue(((TextView) screen.findViewById(R.id.yearlyPrice)).getText().toString()
                .endsWith(WalletApplication.getYearlyPrice()));

        // The store (billing stand-in) completes no purchase: the screen says so and nothing is paid.
        screen.findViewById(R.id.btnYearly).performClick();
        // Runs the queued main-looper work so the purchase's outcome reaches the screen before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(screen.getString(R.string.billing_unavailable),
                ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(WalletApplication.getSubscriptionToken());
        // With no purchase there is no subscription token and ads are still shown.
        assertTrue(WalletApplication.shouldShowAds());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through LoginActivity and waits until it has finished. */
    private LoginActivity login(String email, String password, String menuExtra) {
        // The "MENU" extra is added only when given; null gives a forced login, which goes on to
        // the home screen.
        Intent intent = new Intent(context, LoginActivity.class);
        if (menuExtra != null) {
            intent.putExtra("MENU", menuExtra);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.loginEmail, email);
        type(login, R.id.loginPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        // Checks only that a token is stored, not that it is a new one.
        assertNotNull(pref(R.string.key_token));
        return login;
    }

    /** Runs the sync from the account screen's button until the chain has finished. */
    private void syncFromAccountScreen() {
        // The sync stores a last refresh date when it completes; removing it with commit before
        // the click makes the wait below end on this run and not on a date from an earlier sync.
        prefs.edit().remove(context.getString(R.string.key_last_refresh_date)).commit();
        ActivityController<FarmAccountActivity> controller = Robolectric.buildActivity(FarmAccountActivity.class).setup();
        controller.get().findViewById(R.id.fab_sync).performClick();
        waitFor(() -> WalletApplication.getLastRefreshDate() != null);
        // A successful sync leaves the account screen open.
        assertFalse(controller.get().isFinishing());
    }

    private String register() throws IOException {
        // Registers through the server's form endpoint, bypassing the app's screens.
        RequestBody form = new FormBody.Builder().add("name", "Ann").add("farmName", "Green Acres")
                .add("email", EMAIL).add("password", PASSWORD).build();
        try (Response response = http().newCall(new Request.Builder().url(server.getBaseUrl() + "register")
                .post(form).build()).execute()) {
            assertEquals(200, response.code());
            // The account is given a subscription ending 30 days from today, so the app sees it as
            // paid.
            server.setSubscriptionEnd(EMAIL, LocalDate.now().plusDays(30));
            // The session token is read from the JSON answer for direct authorised requests.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("token").getAsString();
        }
    }

    private void post(String token, String path, String json) throws IOException {
        // Uses OkHttp 3's create(MediaType, String) to send the JSON array as the request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        try (Response response = http().newCall(new Request.Builder().url(server.getBaseUrl() + path)
                .header("Authorization", "Bearer " + token).post(body).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    private static JsonObject stored(List<JsonObject> records, String uid) {
        // Linear search by uid; throwing AssertionError makes a missing record fail the test with
        // its uid.
        for (JsonObject record : records) {
            if (uid.equals(record.get("uid").getAsString())) {
                return record;
            }
        }
        throw new AssertionError("Not on the server: " + uid);
    }

    private static OkHttpClient http() {
        // A new OkHttpClient for each direct call.
        return new OkHttpClient();
    }

    private String pref(int keyId) {
        // null when the key is not stored, which the tests use to check a cleared session.
        return prefs.getString(context.getString(keyId), null);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent lastStartedActivity(Activity activity) {
        // Each getNextStartedActivity call removes one intent, so the loop ends with the most
        // recent launch; it fails if none was started.
        Intent last = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            last = next;
        }
        assertNotNull(last);
        return last;
    }

    /**
     * Retrofit answers on the main looper: run its tasks until the condition holds (20 s at most).
     */
    private static void waitFor(BooleanSupplier done) {
        // Deadline 20 seconds from now.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for the server's answers");
            }
            // Runs the tasks posted to the main looper, where the answers' callbacks land; the
            // sleep gives the network threads time to deliver the next one.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without checking the condition again.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // One last pass runs tasks posted together with the one that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
