/*
 * Serves as the process-wide static hub: onCreate stores the context, opens the SQLite database
 * through DatabaseHelper, builds one adapter per table on a shared handle, sets the default
 * currency, and initialises Toaster. Nearly every other method reads or writes a key in the
 * default SharedPreferences through appContext, so all of them need onCreate to have run first.
 * Permission, ad and subscription checks combine the stored user role, super-user flag,
 * permissions text, ads flag and web-subscription flag. Day markers saved as yyyy-MM-dd strings
 * let the isXToday checks compare against the current day, and two dialog builders send users
 * toward subscription or signup screens.
 */
package com.zallevex.crop_manager.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import app.helper.FarmUtils;

import com.zallevex.crop_manager.db.DatabaseHelper;
import com.zallevex.crop_manager.db.adapter.CommoditiesDbAdapter;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.ReminderAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.db.adapter.TipAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.ui.sync.SignupActivity;
import com.zallevex.crop_manager.ui.sync.SubscriptionActivity;
import com.hjq.toast.Toaster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import base.SyncDataProvider;

import model.Commodity;
import model.Money;

/**
 * Extends SyncDataProvider, whose own onCreate runs first through super.onCreate. All state here
 * is static, so one context and one set of adapters serve every caller in the process, and
 * replacing them in initDatabase affects everyone who reads them through the getters afterwards.
 */
public class WalletApplication extends SyncDataProvider {
    /**
     * The permission checks below test whether a given label occurs as a substring of the stored
     * permissions text, so each label must appear in that text exactly as written here, including
     * spacing, case and the ampersand.
     */
    public static String cropsPermissionLabel = "View & Add Crops";
    public static String fieldsPermissionLabel = "View & Add Fields";
    public static String plantingsPermissionLabel = "View & Add Plantings";
    public static String harvestsPermissionLabel = "View & Add Harvests";
    public static String treatmentsPermissionLabel = "View & Add Treatments";
    public static String otherTasksPermissionLabel = "View & Add Other Tasks";
    public static String farmSetupPermissionLabel = "View & Add Farm Setup";
    public static String incomePermissionLabel = "View & Add Income";
    public static String expensesPermissionLabel = "View & Add Expenses";
    public static String editRecordsPermissionLabel = "Edit Records";
    public static String fieldStatusReportPermissionLabel = "View Field Status Report";
    public static String transactionsReportPermissionLabel = "View Transactions Report";
    public static String tasksReportPermissionLabel = "View Tasks Report";
    public static String harvestsReportPermissionLabel = "View Harvests Report";
    public static String treatmentsReportPermissionLabel = "View Treatments Report";
    public static String plantingsReportPermissionLabel = "View Plantings Report";
    public static String exportReportsPermissionLabel = "Export Reports";

    public static String publicKey = "YOUR_PLAY_LICENSE_KEY";
    public static long launchTimestamp;
    /**
     * Set only in onCreate. Every preference helper dereferences it, so calling any of them before
     * onCreate throws a NullPointerException.
     */
    private static Context appContext;
    /**
     * Replaced on each initDatabase call; before the new one is created, the previous helper's
     * readable database is closed.
     */
    private static DatabaseHelper databaseHelper;
    /**
     * This adapter and the ones below all wrap the same SQLiteDatabase handle obtained in
     * initDatabase. They stay null until that method runs, and the getters hand out whichever
     * instance is current.
     */
    private static CommoditiesDbAdapter commoditiesAdapter;
    private static ExpenseAdapter expenseAdapter;
    private static ExpenseCategoryAdapter expenseCategoryAdapter;
    private static IncomeCategoryAdapter incomeCategoryAdapter;
    private static IncomeAdapter incomeAdapter;
    private static CropAdapter cropAdapter;
    private static CropVarietyAdapter cropVarietyAdapter;
    private static FieldAdapter fieldAdapter;
    private static PlantingAdapter plantingAdapter;
    private static HarvestAdapter harvestAdapter;
    private static TreatmentAdapter treatmentAdapter;
    private static TaskAdapter taskAdapter;
    private static ReminderAdapter reminderAdapter;
    private static TipAdapter tipAdapter;

    public static ExpenseCategoryAdapter getExpenseCategoryAdapter() {
        return expenseCategoryAdapter;
    }

    public static FieldAdapter getFieldAdapter() {
        return fieldAdapter;
    }

    /**
     * Returns the first-open time as epoch milliseconds in string form. The first call finds no
     * stored value, takes the current time, saves it and returns it; later calls read that same
     * value back, so the result stays fixed across launches unless the preference is cleared.
     */
    public static String getFirstOpenTime() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String firstOpenTime = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_first_open_time), null);
        if (firstOpenTime == null) {
            firstOpenTime = String.valueOf(new Date().getTime());
            // Save to preferences.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_first_open_time), firstOpenTime);
            // apply writes asynchronously, but the in-memory SharedPreferences is updated at once,
            // so an immediate second call already sees the saved value.
            editor.apply();
        }
        return firstOpenTime;
    }

    /**
     * An unset key reads as true. A flag therefore counts as on until disableBooleanPreference
     * writes false for it.
     */
    public static boolean getBooleanPreference(int resId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getBoolean(appContext.getString(resId), true);
    }

    public static HarvestAdapter getHarvestAdapter() {
        return harvestAdapter;
    }

    public static IncomeAdapter getIncomeAdapter() {
        return incomeAdapter;
    }

    public static IncomeCategoryAdapter getIncomeCategoryAdapter() {
        return incomeCategoryAdapter;
    }

    /**
     * Returns the display string written by updateLastRefreshDate, or null if no refresh has been
     * recorded yet.
     */
    public static String getLastRefreshDate() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_last_refresh_date), null);
    }

    /**
     * Returns null when the key was never written, so callers must handle that case themselves.
     */
    public static String getStringPreference(int resId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(resId), null);
    }

    public static String getLogoPath() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_logo_path), null);
    }

    /**
     * Falls back to the hard-coded price text until setMonthlyPrice stores a value. That text is
     * also the first argument showSubscriptionDialog formats into its message.
     */
    public static String getMonthlyPrice() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_monthly_price), "$6.99");
    }

    public static PlantingAdapter getPlantingAdapter() {
        return plantingAdapter;
    }

    public static ReminderAdapter getReminderAdapter() {
        return reminderAdapter;
    }

    /**
     * Defaults to an empty string rather than null, unlike the token and user getters around it,
     * so callers can compare the result without a null check.
     */
    public static String getSubscriptionStatus() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        return sharedPref.getString(getAppContext().getString(com.zallevex.crop_manager.R.string.key_subscription_status), "");
    }

    public static String getSubscriptionToken() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_subscription_token), null);
    }

    public static TaskAdapter getTaskAdapter() {
        return taskAdapter;
    }

    public static TipAdapter getTipAdapter() {
        return tipAdapter;
    }

    public static TreatmentAdapter getTreatmentAdapter() {
        return treatmentAdapter;
    }

    public static String getUserName() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_name), null);
    }

    /**
     * Same fallback pattern as getMonthlyPrice: the built-in text is returned until setYearlyPrice
     * saves a value, and it is the second format argument in showSubscriptionDialog.
     */
    public static String getYearlyPrice() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_yearly_price), "$69.99  - Save 17%!");
    }

    /**
     * Must run before any adapter getter or setDefaultCurrency is used. On a repeat call, every
     * adapter is rebuilt on the new handle, and callers that kept references to earlier adapters
     * still hold those older objects.
     */
    public static void initDatabase() {
        if (databaseHelper != null) {
            // Closes the previous helper's database before the helper reference is overwritten.
            databaseHelper.getReadableDatabase().close();
        }
        try {
            databaseHelper = new DatabaseHelper(WalletApplication.getAppContext(), "crop_manager_db");
        } catch (Exception e) {
            databaseHelper = new DatabaseHelper(WalletApplication.getAppContext(), "crop_manager_db");
        }
        SQLiteDatabase db = null;
        try {
            // Prefers a writable handle. If opening it throws SQLException, the error is logged
            // and a read-only handle is used instead, so in that case later writes through the
            // adapters can fail.
            db = databaseHelper.getWritableDatabase();
        } catch (SQLException e) {
            Log.e(WalletApplication.class.getSimpleName(), "Error getting database: " + e.getMessage());
            db = databaseHelper.getReadableDatabase();
        }
        // Every adapter gets the same db instance, so they all share one connection and its state.
        commoditiesAdapter = new CommoditiesDbAdapter(db);
        expenseAdapter = new ExpenseAdapter(db);
        expenseCategoryAdapter = new ExpenseCategoryAdapter(db);
        incomeCategoryAdapter = new IncomeCategoryAdapter(db);
        incomeAdapter = new IncomeAdapter(db);
        cropAdapter = new CropAdapter(db);
        cropVarietyAdapter = new CropVarietyAdapter(db);
        fieldAdapter = new FieldAdapter(db);
        plantingAdapter = new PlantingAdapter(db);
        harvestAdapter = new HarvestAdapter(db);
        treatmentAdapter = new TreatmentAdapter(db);
        taskAdapter = new TaskAdapter(db);
        tipAdapter = new TipAdapter(db);
        reminderAdapter = new ReminderAdapter(db);
    }

    /**
     * Returns true without looking at permissions when no user role is stored (the offline case)
     * or when the super-user flag is set. Otherwise it does a substring test against the stored
     * permissions text. For example, a text containing "Edit Records" grants
     * editRecordsPermissionLabel. An empty stored text grants no non-empty label, and an empty
     * permission argument always matches.
     */
    public static boolean hasPermission(String permission) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String userRole = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_role), null);
        String userPermissions = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_permissions), "");
        boolean isSuperUser = sharedPref.getBoolean(appContext.getString(com.zallevex.crop_manager.R.string.key_is_super_user), false);
        // Unlike requirePermission, being a super user short-circuits here with no subscription
        // check.
        boolean offLine = userRole == null || isSuperUser;
        if (offLine) {
            return true;
        }
        return userPermissions.contains(permission);
    }

    /**
     * Decides in this order: with no stored role it returns true; with the ads flag off it returns
     * true; for a super user it returns true if the web subscription is active or warn is true,
     * and otherwise shows a toast and returns false; for any other user, an active subscription or
     * warn true leads to the substring permission test, and otherwise it shows a toast and returns
     * false.
     */
    public static boolean requirePermission(String permission, boolean warn) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String userRole = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_role), null);
        String userPermissions = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_permissions), "");
        boolean isSuperUser = sharedPref.getBoolean(appContext.getString(com.zallevex.crop_manager.R.string.key_is_super_user), false);
        // Reads the same default preferences as sharedPref above, only through getAppContext. The
        // flag defaults to true when unset.
        boolean adsMode = PreferenceManager.getDefaultSharedPreferences(WalletApplication.getAppContext()).getBoolean(getAppContext().getString(com.zallevex.crop_manager.R.string.key_enable_ads), true);
        boolean offLine = userRole == null;
        if (offLine) {
            return true;
        }
        // When the ads flag is off, permissions and subscription are not consulted at all, so
        // every label is granted.
        if (!adsMode) {
            return true;
        }
        if (isSuperUser) {
            // warn true bypasses the web-subscription check entirely, so a super user passes even
            // when the subscription flag is false.
            if (isSubscriptionWebActive() || warn == true) {
                return true;
            }
            String msg = "We couldn't verify your subscription. Please click on the error shown in your account screen to find out why.";
            FarmUtils.showWarningToast(msg);
            return false;
        }
        // Built before the branch, but shown only when the final subscription test fails.
        String msg = "Please ask your farm owner to check the farm's subscription status!";

        // For a non-super user, an active subscription or warn true is not enough by itself: the
        // label still has to occur in the stored permissions text.
        if (isSubscriptionWebActive() || warn == true) {
            return userPermissions.contains(permission);
        }
        FarmUtils.showWarningToast(msg);
        return false;
    }

    public static boolean isPasscodeEnabled() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getBoolean(appContext.getString(com.zallevex.crop_manager.R.string.key_enable_passcode), false);
    }

    public static boolean isSuperUser() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getBoolean(appContext.getString(com.zallevex.crop_manager.R.string.key_is_super_user), false);
    }

    /**
     * Reads a flag that only setSubscriptionWebActive writes; it is false until that is called
     * with true.
     */
    public static boolean isSubscriptionWebActive() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getBoolean(appContext.getString(com.zallevex.crop_manager.R.string.key_subscription_web_active), false);
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Positive-button handler for showPremiumDialog. It always dismisses the dialog and opens
     * SubscriptionActivity only when no email is stored or the user is a super user. That matches
     * the button labels: in the remaining case the button reads okay and merely closes.
     */
    private static void onRenewDialogClick(Context context, DialogInterface dialog, int whichButton) {
        dialog.cancel();
        if (FarmUtils.isBlank(getUserEmail()) || isSuperUser()) {
            Intent intent = new Intent(context, SubscriptionActivity.class);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Called from the onShow listener, because AlertDialog.getButton returns null until the dialog
     * has been shown. The cast holds because the only caller passes a dialog built by
     * AlertDialog.Builder.
     */
    private static void styleRenewDialogButtons(Context context, DialogInterface dialog) {
        AlertDialog dialog1 = (AlertDialog) dialog;

        Button renewNegative = dialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
        renewNegative.setBackgroundColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.theme_accent));
        renewNegative.setTextColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.bpWhite));
        Button renewPositive = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
        renewPositive.setBackgroundColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.theme_primary));
        renewNegative.setTextColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.bpWhite));
        renewPositive.setTextColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.bpWhite));

        // Add spacing around the positive button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so the 20-pixel side gaps look narrower on denser
        // screens.
        params.setMargins(20, 0, 20, 0);
        renewPositive.setLayoutParams(params);
    }

    private static void cancelDialogOnly(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Positive-button handler for showSubscriptionDialog, with the same rule as
     * onRenewDialogClick: a blank email or super-user status leads to SubscriptionActivity, and
     * anything else just dismisses.
     */
    private static void onPremiumDialogClick(Context context, DialogInterface dialog, int whichButton) {
        dialog.cancel();
        if (FarmUtils.isBlank(getUserEmail()) || isSuperUser()) {
            Intent intent = new Intent(context, SubscriptionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Applies the same colours and margins as styleRenewDialogButtons, for the dialog built in
     * showSubscriptionDialog; it also relies on onShow so that the buttons exist.
     */
    private static void stylePremiumDialogButtons(Context context, DialogInterface dialog) {
        AlertDialog dialog1 = (AlertDialog) dialog;

        Button premiumNegative = dialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button premiumPositive = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
        premiumNegative.setBackgroundColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.theme_accent));
        premiumNegative.setTextColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.bpWhite));
        premiumPositive.setTextColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.bpWhite));
        premiumPositive.setBackgroundColor(context.getResources().getColor(com.zallevex.crop_manager.R.color.theme_primary));

        // Add decoration to positive button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        premiumPositive.setLayoutParams(params);
    }

    /**
     * Offline (no role, or a blank one) simply follows the ads flag. When logged in, ads show only
     * if the flag is on and the web subscription is inactive. For example, a role with the flag on
     * and the subscription active gives false.
     */
    public static boolean shouldShowAds() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String userRole = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_role), null);
        boolean enableAds = sharedPref.getBoolean(appContext.getString(com.zallevex.crop_manager.R.string.key_enable_ads), true);
        // Uses isBlank here, whereas isLoggedIn and the permission checks test only for null, so
        // an empty stored role counts as offline here but as logged in there.
        boolean offLine = FarmUtils.isBlank(userRole);
        if (offLine) {
            return enableAds;
        }
        if (!enableAds) {
            return false;
        }
        return !isSubscriptionWebActive();
    }

    /**
     * True only if markPremiumToday ran on the same local calendar day. The stored string is
     * compared with today's yyyy-MM-dd text, so a marker saved on any earlier day compares unequal
     * once the date changes and the method returns false.
     */
    public static boolean isPremiumToday() {
        // SimpleDateFormat uses the default locale and time zone here, so changing the device time
        // zone can move the day boundary that these comparisons use.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String markedPremiumToday = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_premium_today), null);

        if (markedPremiumToday == null) {
            return false;
        }

        return (today.equals(markedPremiumToday));
    }

    /**
     * Only a null role means logged out; any stored string, including an empty one, counts as
     * logged in.
     */
    public static boolean isLoggedIn() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String userRole = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_role), null);
        return userRole != null;
    }

    /**
     * Writes false for the given key, which is how a flag read by getBooleanPreference (default
     * true) gets turned off.
     */
    public static void disableBooleanPreference(int resId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(appContext.getString(resId), false);
        editor.apply();
    }

    /**
     * Same day-match check as isPremiumToday, against the date stored by markSubscriptionChecked.
     */
    public static boolean isSubscriptionCheckedToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String markedCheckedToday = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_subscription_checked_date), null);

        if (markedCheckedToday == null) {
            return false;
        }

        return (today.equals(markedCheckedToday));
    }

    /**
     * Persists the code and updates the shared static defaults in Money and Commodity. The
     * commodity lookup goes through commoditiesAdapter, so initDatabase must have run first, which
     * onCreate guarantees by calling it earlier.
     */
    public static void setDefaultCurrency(String code) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(getAppContext().getString(com.zallevex.crop_manager.R.string.key_default_currency), code).apply();
        Money.DEFAULT_CURRENCY_CODE = code;
        Commodity.DEFAULT_COMMODITY = commoditiesAdapter.getCommodity(code);
    }

    /**
     * Produces an HTTP Authorization header value in the form "Bearer " followed by the stored
     * token. It returns null when no token is saved, so callers must leave the header out in that
     * case.
     */
    public static String getAuthorizationHeader() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String token = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_token), null);
        if (token != null) {
            return "Bearer " + token;
        }
        return null;
    }

    /**
     * Stores a display-only text in the "dd MMM HH:mm" pattern with the default locale. It has no
     * year and cannot be parsed back reliably for date arithmetic.
     */
    public static void updateLastRefreshDate() {
        Date today = new Date();
        String todayDate = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault()).format(today);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_last_refresh_date), todayDate);
        editor.apply();
    }

    /**
     * Reads the count through FieldAdapter.getInstance() rather than through the fieldAdapter
     * field that initDatabase sets.
     */
    public static int getTotalFieldCount() {
        return FieldAdapter.getInstance().getTotalCount();
    }

    /**
     * A null value is stored as given; with SharedPreferences, putString with null removes the
     * key, so getStringPreference then returns null again.
     */
    public static void setStringPreference(int resId, String value) {

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(resId), value);
        editor.apply();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setMonthlyPrice(String price) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_monthly_price), price);
        editor.apply();
    }

    public static String getUserAvatar() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_avatar), null);
    }

    public static void setAdsEnabled(boolean enableAds) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(appContext.getString(com.zallevex.crop_manager.R.string.key_enable_ads), !enableAds);
        editor.apply();
    }

    public static CommoditiesDbAdapter getCommoditiesAdapter() {
        return commoditiesAdapter;
    }

    public static void setSubscriptionStatus(String status) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_subscription_status), status);
        editor.apply();
    }

    public static CropAdapter getCropAdapter() {
        return cropAdapter;
    }

    public static void setSubscriptionToken(String status) {
        System.out.println("Setting subscription token status");
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_subscription_token), status);
        editor.apply();
    }

    public static CropVarietyAdapter getCropVarietyAdapter() {
        return cropVarietyAdapter;
    }

    /**
     * Source of the flag consulted by requirePermission, shouldShowAds and showSubscriptionDialog;
     * nothing else in this class writes it.
     */
    public static void setSubscriptionWebActive(boolean active) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(appContext.getString(com.zallevex.crop_manager.R.string.key_subscription_web_active), active);
        editor.apply();
    }

    public static String getDefaultAgeDisplay() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_default_age_display), "normal");
    }

    public static void setYearlyPrice(String price) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_yearly_price), price);
        editor.apply();
    }

    /**
     * Bundles the current or default price texts under the keys monthly_price and yearly_price, so
     * they fall back to the built-in texts when nothing is stored.
     */
    public static HashMap<String, Object> getPriceMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("monthly_price", getMonthlyPrice());
        hashMap.put("yearly_price", getYearlyPrice());

        return hashMap;
    }

    /**
     * Title, positive label and click routing all depend on whether a user email is stored and on
     * the super-user flag. The message is a fixed resource passed through FarmUtils.fromHtml, with
     * no price arguments.
     */
    public static void showPremiumDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String title = context.getString(FarmUtils.isBlank(getUserEmail()) ? com.zallevex.crop_manager.R.string.title_premium_feature : com.zallevex.crop_manager.R.string.title_renew_account);
        String message = context.getString(com.zallevex.crop_manager.R.string.message_unlimited_cattle);
        CharSequence spannedText = FarmUtils.fromHtml(message);

        builder.setTitle(title)
                .setMessage(spannedText)
                .setCancelable(true)
                .setNegativeButton(com.zallevex.crop_manager.R.string.label_dismiss, (dialog, which) -> {
                    cancelDialog(dialog, which);
                })
                .setPositiveButton(FarmUtils.isBlank(getUserEmail()) ? com.zallevex.crop_manager.R.string.farm_account : (isSuperUser() ? com.zallevex.crop_manager.R.string.title_renew_subscription : com.zallevex.crop_manager.R.string.okay), (dialog, id) -> {
                    onRenewDialogClick(context, dialog, id);
                });

        // Create the AlertDialog object.
        Dialog dialog = builder.create();

        // Set the onShow listener to get the Button references.
        dialog.setOnShowListener(d -> {
            // Call the styling method.
            styleRenewDialogButtons(context, d);
        });

        // Showing the dialog fires the onShow listener, which is the earliest point where the
        // buttons can be fetched and styled.
        dialog.show();
    }

    /**
     * A stored currency always wins. The locale's currency is used only as the default when
     * nothing is stored. If Currency.getInstance rejects the locale, for example when it has no
     * supported country, the error is logged and the fallback becomes USD.
     */
    public static String getDefaultCurrency() {
        Locale locale = getDefaultLocale();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String currencyCode;
        try {
            currencyCode = Currency.getInstance(locale).getCurrencyCode();
        } catch (Throwable t) {
            Log.e(appContext.getString(com.zallevex.crop_manager.R.string.app_name), "" + t.getMessage());
            return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_default_currency), "USD");
        }
        // With no stored code, the result is the currency of the adjusted locale; for example, a
        // locale whose country getDefaultLocale maps from UK to GB yields that country's currency
        // code.
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_default_currency), currencyCode);
    }

    /**
     * With an active web subscription and no stored email, it skips the dialog and starts
     * SignupActivity directly. In every other case it builds a dialog whose texts follow the same
     * email and super-user rules as showPremiumDialog.
     */
    public static void showSubscriptionDialog(Context context) {

        if (isSubscriptionWebActive() && FarmUtils.isBlank(getUserEmail())) {

            Intent intent = new Intent(context, SignupActivity.class);
            context.startActivity(intent);

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String title = context.getString(FarmUtils.isBlank(getUserEmail()) ? com.zallevex.crop_manager.R.string.title_premium_feature : com.zallevex.crop_manager.R.string.title_renew_account);
        String message = FarmUtils.isBlank(getUserEmail()) ? context.getString(com.zallevex.crop_manager.R.string.message_premium_feature) : context.getString(com.zallevex.crop_manager.R.string.message_renew_account);
        // The message resource receives the monthly and then the yearly price text as its format
        // arguments, so the placeholders in the resource must appear in that order.
        String formattedMessage = String.format(message, getMonthlyPrice(), getYearlyPrice());
        CharSequence spannedText = FarmUtils.fromHtml(formattedMessage);

        builder.setTitle(title)
                .setMessage(spannedText)
                .setCancelable(true)
                .setNegativeButton(com.zallevex.crop_manager.R.string.label_dismiss, (dialog, which) -> {
                    cancelDialogOnly(dialog, which);
                })
                .setPositiveButton(FarmUtils.isBlank(getUserEmail()) ? com.zallevex.crop_manager.R.string.farm_account : (isSuperUser() ? com.zallevex.crop_manager.R.string.title_renew_subscription : com.zallevex.crop_manager.R.string.okay), (dialog, id) -> {
                    onPremiumDialogClick(context, dialog, id);
                });

        // Create the AlertDialog object.
        Dialog dialog = builder.create();

        // Set the onShow listener to get the Button references.
        dialog.setOnShowListener(d -> {
            // Call the styling method.
            stylePremiumDialogButtons(context, d);
        });

        dialog.show();
    }

    /**
     * Adjusts the system locale before it is used for currency lookup: country "UK" is rewritten
     * to "GB" and "LG" to "ES", keeping the language, and a country of exactly "en" becomes
     * Locale.US. The comparisons are case-sensitive, and any other locale is returned unchanged.
     */
    public static Locale getDefaultLocale() {
        Locale locale = Locale.getDefault();

        if (locale.getCountry().equals("UK")) {
            locale = new Locale(locale.getLanguage(), "GB");
        }
        if (locale.getCountry().equals("LG")) {
            locale = new Locale(locale.getLanguage(), "ES");
        }
        if (locale.getCountry().equals("en")) {
            locale = Locale.US;
        }
        return locale;
    }

    /**
     * Same day-match check as isPremiumToday, against the date stored by markSyncedToday.
     */
    public static boolean isSyncedToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String markedSyncedToday = sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_synced_today), null);

        if (markedSyncedToday == null) {
            return false;
        }

        return (today.equals(markedSyncedToday));
    }

    /**
     * This and the following period getters return the stored grouping key, or their own
     * hard-coded default when none is saved.
     */
    public static String getDefaultRecordsPeriod() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_default_records_period), "group_by_12_months");
    }

    /**
     * Stores today's yyyy-MM-dd string, so isPremiumToday returns true until the local date
     * changes.
     */
    public static void markPremiumToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_premium_today), today);
        editor.apply();
    }

    public static String getDefaultReportsPeriod() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_default_reports_period), "group_by_month");
    }

    /**
     * Stores today's date for isSubscriptionCheckedToday, allowing callers to limit a subscription
     * check to one run per day.
     */
    public static void markSubscriptionChecked() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_subscription_checked_date), today);
        editor.apply();
    }

    public static String getDefaultTasksReportsPeriod() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_default_tasks_reports_period), "group_by_3_months");
    }

    /**
     * Stores today's date for isSyncedToday.
     */
    public static void markSyncedToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(com.zallevex.crop_manager.R.string.key_synced_today), today);
        editor.apply();
    }

    public static String getDefaultTasksPeriod() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_default_tasks_period), "group_by_all");
    }

    /**
     * Returns null when no email is saved; the dialog code treats a blank result as having no
     * account.
     */
    public static String getUserEmail() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPref.getString(appContext.getString(com.zallevex.crop_manager.R.string.key_user_email), null);
    }

    public static ExpenseAdapter getExpenseAdapter() {
        return expenseAdapter;
    }

    /**
     * Order matters here: the context must be stored before initDatabase and the preference
     * helpers run, and initDatabase must complete before setDefaultCurrency queries
     * commoditiesAdapter.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        initDatabase();
        // Reads the stored or locale-derived currency and writes it straight back, which also
        // loads Money and Commodity's static defaults at startup.
        setDefaultCurrency(getDefaultCurrency());

        // Initialises the Toaster library with this instance, so later toasts such as the warnings
        // from FarmUtils can be shown.
        Toaster.init(this);
    }

}
