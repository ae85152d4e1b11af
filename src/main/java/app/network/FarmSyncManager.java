/*
 * Syncs the farm's local database with the server through one long chain of asynchronous requests,
 * where each callback starts the next step. syncAll loads the farm profile and checks the user's
 * status and subscription, then applies server-side deletions. It then runs an upload and a paged
 * download for each type in turn: expense categories, income categories, fields, crops, crop
 * varieties, plantings, treatments, tasks, harvests, incomes and expenses, ending with a success
 * toast. Downloads keep a per-type first-sync flag and a "<marker>__<flag>" string in the
 * preferences, and only the last page of a pass updates them. All steps share the context, the
 * progress dialog and the isDestroyed, autoSync and finishOnFailure flags, and a failed request or
 * local exception ends the chain by hiding the dialog and either logging out or recreating the
 * screen.
 */
package app.network;

import app.farm.model.CropProfile;
import app.farm.model.CropVariety;
import app.farm.model.Expense;
import app.farm.model.FieldRecord;
import app.farm.model.Harvest;
import app.farm.model.Income;
import app.farm.model.NamedItem;
import app.farm.model.NamedRecord;
import app.farm.model.Planting;
import app.farm.model.TaskPlan;
import app.farm.model.Application;
import app.farm.model.AccountSettings;
import app.helper.FarmUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.ui.sync.FarmAccountActivity;
import com.zallevex.crop_manager.ui.sync.LoginActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import records.DeletableRecord;
import app.response.DeletedRecords;
import app.response.FarmProfile;
import app.response.SyncResult;

import app.paging.CropSyncPage;
import app.paging.CropVarietySyncPage;
import app.paging.ExpenseCategorySyncPage;
import app.paging.ExpenseSyncPage;
import app.paging.FieldSyncPage;
import app.paging.HarvestSyncPage;
import app.paging.IncomeCategorySyncPage;
import app.paging.IncomeSyncPage;
import app.paging.PlantingSyncPage;
import app.paging.TaskSyncPage;
import app.paging.TreatmentSyncPage;

/**
 * Runs the farm sync as a chain of steps: each step uploads or downloads one record type
 * page by page and then starts the next step.
 */
public class FarmSyncManager {
    /**
     * refreshActivity and logout cast this to Activity, so callers must pass an Activity rather
     * than the application context.
     */
    Context context;
    /**
     * Shared by every step. showProgress and hideProgress allow null, but showProgressMessage,
     * called by most steps, uses it directly, so a sync needs a non-null dialog even when autoSync
     * keeps it hidden.
     */
    ProgressDialog progressDialog;
    /**
     * Public flag read by showProgress and refreshActivity; once true, callbacks that arrive late
     * neither show the dialog nor recreate the activity.
     */
    public boolean isDestroyed = false;
    /**
     * Set by HomeActivity for the once-a-day sync it starts by itself: that sync runs without the
     * blocking progress dialog, so the user can go on working while it runs.
     */
    public boolean autoSync = false;
    /**
     * The eleven adapters are singletons fetched once in the constructor. Each step reads and
     * writes its record type through one of them, and downloadDeletions uses all of them in a
     * single callback.
     */
    private CropAdapter cropAdapter;
    private ExpenseCategoryAdapter expenseCategoryAdapter;
    private IncomeCategoryAdapter incomeCategoryAdapter;
    private IncomeAdapter incomeAdapter;
    private ExpenseAdapter expenseAdapter;
    private FieldAdapter fieldAdapter;
    private CropVarietyAdapter cropVarietyAdapter;
    private TreatmentAdapter treatmentAdapter;
    private PlantingAdapter plantingAdapter;
    private TaskAdapter taskAdapter;
    private HarvestAdapter harvestAdapter;
    /**
     * When true, a lapsed subscription opens FarmAccountActivity instead of recreating the current
     * screen, and logout leaves the current activity open. When false, the screen is recreated and
     * logout finishes it.
     */
    private boolean finishOnFailure;
    /**
     * Only stores its arguments and looks up the adapters; no request is sent until start or
     * syncAll is called.
     */
    public FarmSyncManager(Context context, ProgressDialog progressDialog, boolean finishOnFailure) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.finishOnFailure = finishOnFailure;
        cropAdapter = CropAdapter.getInstance();
        expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
        incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
        incomeAdapter = IncomeAdapter.getInstance();
        expenseAdapter = ExpenseAdapter.getInstance();
        fieldAdapter = FieldAdapter.getInstance();
        cropVarietyAdapter = CropVarietyAdapter.getInstance();
        treatmentAdapter = TreatmentAdapter.getInstance();
        plantingAdapter = PlantingAdapter.getInstance();
        taskAdapter = TaskAdapter.getInstance();
        harvestAdapter = HarvestAdapter.getInstance();
    }

    /**
     * Copies the profile's farm, user, role, permission and subscription fields into the default
     * shared preferences, using the application context so it needs no Activity. It also sets the
     * in-memory web-subscription flag at once, which syncAll reads right after this call. A null
     * getter result removes that key, and apply writes the changes in the background.
     */
    public static void saveFarmProfile(FarmProfile farmProfile) {
        Context context = WalletApplication.getAppContext();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_farm_name), farmProfile.getFarmName());
        editor.putString(context.getString(R.string.key_farm_contact), farmProfile.getFarmContact());
        editor.putString(context.getString(R.string.key_farm_country), farmProfile.getFarmCountry());

        editor.putString(context.getString(R.string.key_user_name), farmProfile.getUserName());
        editor.putString(context.getString(R.string.key_user_status), farmProfile.getUserStatus());
        editor.putString(context.getString(R.string.key_user_email), farmProfile.getUserEmail());
        editor.putString(context.getString(R.string.key_user_avatar), farmProfile.getUserAvatar());

        editor.putString(context.getString(R.string.key_user_role), farmProfile.getUserRole());
        editor.putString(context.getString(R.string.key_user_permissions), farmProfile.getUserPermissions());
        editor.putString(context.getString(R.string.key_subscription_status), farmProfile.getSubscriptionStatus());
        WalletApplication.setSubscriptionWebActive(farmProfile.isSubscriptionActive());

        // The default currency comes from the server only for users who are not super users. A
        // super user keeps the local choice, and checkSubscription sends that value to the server
        // instead.
        if(!WalletApplication.isSuperUser()) {
            editor.putString(context.getString(R.string.key_default_currency), farmProfile.getDefaultCurrency());
        }
        editor.apply();
    }

    /**
     * Refreshes only the two subscription values held by WalletApplication, without writing the
     * profile to the preferences. It is static, outside the sync chain, and does not touch any
     * progress dialog.
     */
    public static void fetchFarmProfile(Context context) {
        AccountSettings params = new AccountSettings();
        params.setSubscriptionToken(WalletApplication.getSubscriptionToken());

        ApiClient.getInstance().getApiService().requestFarmProfile(WalletApplication.getAuthorizationHeader(), params).enqueue(new ApiCallback<FarmProfile>(context, false) {
            @Override
            public void onError(String error) {
                // An exact match on the server's message is the only sign of an expired login
                // here. It clears the session but, unlike logout, opens no login screen.
                if (error.equals("Unauthenticated.")) {
                    clearSession(context, true);
                }
            }

            @Override
            public void onSuccess(FarmProfile farmProfile) {
                WalletApplication.setSubscriptionWebActive(farmProfile.isSubscriptionActive());
                WalletApplication.setSubscriptionStatus(farmProfile.getSubscriptionStatus());
            }
        });

    }

    /**
     * Setting the token and farm name to null removes both keys from the preferences. These are
     * the same two keys that logout clears.
     */
    public static void clearSession(Context context, boolean logout) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_token), null);
        editor.putString(context.getString(R.string.key_farm_name), null);
        editor.apply();
    }

    /**
     * Entry point of the chain: shows the blocking dialog, loads the profile, and uses the user's
     * status and subscription to decide whether the data steps run at all.
     */
    public void syncAll() {
        showProgress("Syncing ...");
        ApiClient.getInstance().getApiService().getFarmProfile(WalletApplication.getAuthorizationHeader()).enqueue(new ApiCallback<FarmProfile>(context) {
            @Override
            public void onError(String error) {
                // The screen is recreated before the auth check, so it is rebuilt even when logout
                // follows.
                hideProgress();
                refreshActivity();
                if (error.equals("Unauthenticated.")) {
                    logout();
                } else {
                    FarmUtils.showWarningToast(error);
                }
            }

            @Override
            public void onSuccess(FarmProfile farmProfile) {
                // Saved before the checks below because the last branch reads the subscription
                // flag this call has just set.
                saveFarmProfile(farmProfile);
                // A disabled user stops here: the dialog is hidden, a toast is shown, and no
                // screen refresh or redirect follows.
                if ("Disabled".equals(farmProfile.getUserStatus())) {
                    FarmUtils.showWarningToast("You are disabled. Ask your farm owner to enable you!");
                    hideProgress();
                }
                else if(WalletApplication.isSuperUser())
                {
                    // Super users get a second server check, which also sends the local currency,
                    // before the data steps start.
                    checkSubscription();
                }
                else if(!WalletApplication.isSubscriptionWebActive()) {

                    // Other users cannot renew themselves, so the chain ends here. finishOnFailure
                    // decides between opening the account screen and recreating this one.
                    FarmUtils.showWarningToast("Ask your farm owner to renew your farm account's subscription!");
                    hideProgress();
                    if(finishOnFailure) {
                        Intent intent = new Intent(context, FarmAccountActivity.class);
                        context.startActivity(intent);
                    }
                    else {
                        refreshActivity();
                    }
                }
                else {
                    // All checks passed. Deletions run first, before any type is uploaded or
                    // downloaded.
                    downloadDeletions();
                }
            }
        });
    }

    /**
     * Downloads tasks one page per request and calls itself until the server reports the last
     * page, then continues with uploadHarvests. In first-sync mode it sends the ids already synced
     * locally with the flag; otherwise it sends an empty id list.
     */
    public void syncTasks() {
        showProgressMessage("Syncing tasks ...");

        // Cleared only after the last page of a pass is stored. A pass cut off by an error leaves
        // it as it was, so the next sync starts this type in first-sync mode again.
        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_tasks);
        // The stored marker has the form "<marker>__<flag>"
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_tasks);
        // With no stored value, both marker arguments are empty strings. Otherwise the stored
        // value is split on "__", with part 0 as the marker and part 1 as the flag. For example,
        // "m7__true" gives "m7" and "true". The marker changes only when a pass ends, so every
        // page of one pass sends the same pair.
        ApiClient.getInstance().getApiService()
                .getTasks(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(taskAdapter): "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<TaskSyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        // Exact text match on the server's message. Any other error shows a toast,
                        // rebuilds the screen and ends the chain.
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(TaskSyncPage firstSync) {
                        // Each response is one page: its records and the marker the server returns
                        // with it.
                        List<TaskPlan> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Records are written before the last-page check. If this write
                            // throws, the flag and marker stay unchanged and the next sync asks
                            // for this type again from the old marker.
                            taskAdapter.insertOrUpdate(incomingRecords);
                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_tasks);
                                // Stored as "<marker>__true" so the next sync's split finds two
                                // parts; a page marker m7 is saved as "m7__true".
                                WalletApplication.setStringPreference(R.string.key_last_sync_tasks, syncMarker + "__true");
                                // Next step of the chain: the harvest upload.
                                uploadHarvests();
                            }
                            else {
                                // Queues the next page request and returns at once. Each page is a
                                // new callback, not a deeper call on the stack.
                                syncTasks();
                            }
                        } catch (Exception e) {
                            // A local failure ends the chain: the exception goes to Crashlytics,
                            // the dialog closes and the screen is rebuilt, with no toast for the
                            // user.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Paged download of treatments, built the same way as syncTasks and stored through
     * treatmentAdapter. After the last page the chain continues with uploadTasks.
     */
    public void syncTreatments() {
        showProgressMessage("Syncing treatments ...");

        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_treatments);
        // Read once per request. Pages after the first resend this same stored value, because it
        // is rewritten only on the last page.
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_treatments);
        ApiClient.getInstance().getApiService()
                .getTreatments(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(treatmentAdapter):"" , isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<TreatmentSyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(TreatmentSyncPage firstSync) {
                        List<Application> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Written before the paging decision, so a failure here leaves the
                            // first-sync flag and marker untouched.
                            treatmentAdapter.insertOrUpdate(incomingRecords);

                            // Only the last page clears the first-sync flag and saves the marker;
                            // earlier pages just trigger another request.
                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_treatments);
                                WalletApplication.setStringPreference(R.string.key_last_sync_treatments, syncMarker + "__true");
                                uploadTasks();
                            }
                            else {
                                syncTreatments();
                            }
                        } catch (Exception e) {
                            // Ends the chain without a toast; only Crashlytics and the printed
                            // stack trace record the cause.
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
    }

    /**
     * Rebuilds the owning activity so it reflects the data as it now stands. Most failure paths
     * and the final success use it. The cast requires context to be an Activity; a null context
     * passes the cast and is then skipped by the check. Nothing happens once isDestroyed is set.
     */
    public void refreshActivity() {
        Activity activity = (Activity) this.context;
        if (activity != null && !isDestroyed) {
            activity.recreate();
        }
    }

    /**
     * Uploads crop varieties not yet synced and marks the ones the server accepted. It repeats
     * until none remain or a round accepts none, then downloads crop varieties. It sets no
     * progress message, so the dialog keeps the crop download's text.
     */
    public void uploadCropVarieties() {
        // Fetched again on each call, after the previous round's updateSynced.
        List<CropVariety> records = SyncRecords.getUnsyncedCropVarieties();

        // An empty list skips the request and goes straight to the download.
        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postCropVarieties(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            // Only results flagged as successful count; ids of rejected records
                            // stay unsynced locally.
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // The accepted ids are joined into one string by quoteJoin and marked
                            // as synced in a single adapter call.
                            cropVarietyAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            // The step repeats while unsynced records remain and the last round
                            // flagged at least one record as synced.
                            // Repeating does not nest calls: each call only queues a new request
                            // and returns.
                            if (cropVarietyAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                // Example: 5 unsynced records and 3 accepted. The other 2 go up in
                                // the next round. If neither is accepted then, syncedIds is empty
                                // and the chain moves on to the download with those 2 still
                                // unsynced.
                                downloadCropVarieties();
                            } else {
                                uploadCropVarieties();
                            }
                        }
                    }
            );
        } else {
            // Console trace only; the chain carries on with the download.
            System.out.println("No Crop Varieties to upload======================================");
            downloadCropVarieties();
        }
    }

    /**
     * Same round-based upload as uploadCropVarieties, for crops. It follows the field download and
     * hands over to downloadCrops.
     */
    public void uploadCrops() {
        showProgressMessage("Syncing crops ...");
        List<CropProfile> records = SyncRecords.getUnsyncedCrops();

        // No unsynced crops means no request; the download still runs so server changes arrive.
        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postCrops(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Marks only the accepted ids, so the next round's getUnsyncedCrops
                            // call is expected to return the rest.
                            cropAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            // Example: with 4 unsynced crops and all 4 accepted, allRecordsSynced
                            // ends the loop. With 0 accepted, the empty list ends it, so a server
                            // that rejects everything cannot keep this step running.
                            if (cropAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                downloadCrops();
                            } else {
                                // Another round for the crops still unsynced; it is queued, not
                                // nested.
                                uploadCrops();
                            }
                        }
                    }
            );
        } else {
            System.out.println("No crops to upload======================================");
            downloadCrops();
        }
    }

    /**
     * First data step after deletions: uploads expense categories in rounds, then downloads them.
     * It shows the farm-setup text shared with the income-category steps.
     */
    public void uploadExpenseCategories() {
        showProgressMessage("Syncing farm setup ....");
        List<NamedItem> records = SyncRecords.getUnsyncedExpenseCategories();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postExpenseCategories(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            // As in syncAll, the screen is recreated before the auth check, so a
                            // logout follows a rebuild.
                            refreshActivity();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Accepted ids are marked synced before the loop check, which then
                            // reads the adapter's state.
                            expenseCategoryAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            // Ends the loop when nothing is left or the last round accepted
                            // nothing; otherwise it uploads again.
                            if (expenseCategoryAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                downloadExpenseCategories();
                            } else {
                                uploadExpenseCategories();
                            }
                        }
                    }
            );
        } else {
            // Console trace only; the expense-category download still runs.
            System.out.println("No expense categories to upload======================================");
            downloadExpenseCategories();
        }

    }

    /**
     * Last upload of the chain. Its download, downloadExpenses, finishes the whole sync.
     */
    public void uploadExpenses() {
        showProgressMessage("Syncing expenses ...");
        List<Expense> records = SyncRecords.getUnsyncedExpenses();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postExpenses(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Only server-confirmed expenses are marked as synced; the others are
                            // retried in the next round or in a later sync.
                            expenseAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            // The loop ends when every expense is synced or a round accepts none.
                            if (expenseAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                downloadExpenses();
                            } else {
                                uploadExpenses();
                            }
                        }
                    }
            );
        } else {
            System.out.println("No expenses to upload======================================");
            downloadExpenses();
        }
    }

    /**
     * Uploads fields in rounds after the income-category download, then downloads fields.
     */
    public void uploadFields() {
        showProgressMessage("Syncing fields ...");
        List<FieldRecord> records = SyncRecords.getUnsyncedFields();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postFields(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Accepted field ids are marked as synced before the adapter is
                            // checked for any left.
                            fieldAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            if (fieldAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                downloadFields();
                            } else {
                                uploadFields();
                            }
                        }
                    }
            );
        } else {
            System.out.println("No fields to upload======================================");
            downloadFields();
        }
    }

    /**
     * Runs after the task download: uploads harvests in rounds, then downloads them.
     */
    public void uploadHarvests() {
        showProgressMessage("Syncing harvests ...");
        List<Harvest> records = SyncRecords.getUnsyncedHarvests();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postHarvests(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Marks accepted harvests as synced; rejected ones remain for the next
                            // round or sync.
                            harvestAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            if (harvestAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                downloadHarvests();
                            } else {
                                uploadHarvests();
                            }
                        }
                    }
            );
        } else {
            System.out.println("No harvests to upload======================================");
            downloadHarvests();
        }
    }

    /**
     * Uploads income categories in rounds after the expense-category download, then downloads
     * them.
     */
    public void uploadIncomeCategories() {
        showProgressMessage("Syncing farm setup ...");
        List<NamedRecord> records = SyncRecords.getUnsyncedIncomeCategories();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postIncomeCategories(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Marks accepted income categories as synced before the loop check.
                            incomeCategoryAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            if (incomeCategoryAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                downloadIncomeCategories();
                            } else {
                                uploadIncomeCategories();
                            }
                        }
                    }
            );
        } else {
            System.out.println("No Income categories to upload======================================");
            downloadIncomeCategories();
        }
    }

    /**
     * Uploads incomes in rounds after the harvest download, then downloads them.
     */
    public void uploadIncomes() {
        showProgressMessage("Syncing incomes ....");
        List<Income> records = SyncRecords.getUnsyncedIncomes();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postIncomes(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Marks accepted incomes as synced; a round with none accepted ends
                            // the loop.
                            incomeAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            if (incomeAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                downloadIncomes();
                            } else {
                                uploadIncomes();
                            }
                        }
                    }
            );
        } else {
            System.out.println("No Incomes to upload======================================");
            downloadIncomes();
        }
    }

    /**
     * Uploads plantings in rounds after the crop-variety download, then downloads them.
     */
    public void uploadPlantings() {
        showProgressMessage("Syncing plantings ...");
        List<Planting> records = SyncRecords.getUnsyncedPlantings();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postPlantings(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Marks accepted plantings as synced before the loop check.
                            plantingAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            if (plantingAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                downloadPlantings();
                            } else {
                                uploadPlantings();
                            }
                        }
                    }
            );
        } else {
            System.out.println("No plantings to upload======================================");
            downloadPlantings();
        }

    }

    /**
     * Runs for super users only. It posts the local default currency and subscription token,
     * stores the returned subscription state, and continues to downloadDeletions only while that
     * subscription is active.
     */
    public void checkSubscription() {
        AccountSettings accountSettings = new AccountSettings();
        accountSettings.setCurrencyCode(WalletApplication.getDefaultCurrency());
        accountSettings.setSubscriptionToken(WalletApplication.getSubscriptionToken());

        ApiClient.getInstance().getApiService().postAccountSettings(WalletApplication.getAuthorizationHeader(), accountSettings).enqueue(new ApiCallback<FarmProfile>(context) {
            @Override
            public void onError(String error) {
                // Recreated before the auth check, so the screen is rebuilt even when logout
                // follows.
                hideProgress();
                refreshActivity();
                if (error.equals("Unauthenticated.")) {
                    logout();
                } else {
                    FarmUtils.showWarningToast(error);
                }
            }

            @Override
            public void onSuccess(FarmProfile farmProfile) {
                // Stored before the check, so the in-memory flag matches the server's answer
                // whichever branch runs.
                WalletApplication.setSubscriptionWebActive(farmProfile.isSubscriptionActive());
                if(!farmProfile.isSubscriptionActive()) {
                    FarmUtils.showWarningToast("Your farm account's subscription expired. Kindly renew it!");

                    hideProgress();
                    // finishOnFailure picks the account screen over a rebuild of the current one.
                    if(finishOnFailure) {
                        Intent intent = new Intent(context, FarmAccountActivity.class);
                        context.startActivity(intent);
                    }
                    else {
                        refreshActivity();
                    }
                }
                else {
                    // The subscription is active, so the data steps begin with deletions.
                    downloadDeletions();
                }
            }
        });
    }

    /**
     * Uploads tasks in rounds after the treatment download, then hands over to syncTasks, the task
     * download.
     */
    public void uploadTasks() {
        showProgressMessage("Syncing tasks ...");
        List<TaskPlan> records = SyncRecords.getUnsyncedTasks();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postTasks(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Marks accepted tasks as synced before the loop check.
                            taskAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            // Moves to the download when all tasks are synced or none were
                            // accepted this round.
                            if (taskAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                syncTasks();
                            } else {
                                uploadTasks();
                            }
                        }
                    }
            );
        } else {
            System.out.println("No Tasks  to upload======================================");
            syncTasks();

        }
    }

    /**
     * Uploads treatments in rounds after the planting download, then hands over to syncTreatments.
     */
    public void uploadTreatments() {
        showProgressMessage("Syncing treatments ...");
        List<Application> records = SyncRecords.getUnsyncedTreatments();

        if (records.size() != 0) {
            ApiClient.getInstance().getApiService().postTreatments(WalletApplication.getAuthorizationHeader(), records).enqueue(
                    new ApiCallback<List<SyncResult>>(context) {
                        @Override
                        public void onError(String error) {
                            hideProgress();
                            if (error.equals("Unauthenticated.")) {
                                logout();
                            } else {
                                FarmUtils.showWarningToast(error);
                                refreshActivity();
                            }
                        }

                        @Override
                        public void onSuccess(List<SyncResult> results) {
                            List<String> syncedIds = new ArrayList<>();
                            for (SyncResult result : results) {
                                if (result.isSuccess()) {
                                    syncedIds.add(result.getId());
                                }
                            }
                            // Marks accepted treatments as synced before the loop check.
                            treatmentAdapter.updateSynced(FarmUtils.quoteJoin(syncedIds));

                            if (treatmentAdapter.allRecordsSynced() || syncedIds.isEmpty()) {
                                syncTreatments();
                            } else {
                                uploadTreatments();
                            }
                        }
                    }
            );
        } else {
            // Console trace only; the chain continues with the treatment download.
            System.out.println("No flock to upload======================================");
            syncTreatments();

        }
    }

    /**
     * Changes the text and keeps the screen on, but never shows the dialog. When showProgress
     * skipped it, as in an auto sync, this only updates a hidden dialog.
     */
    public void showProgressMessage(String message) {
        progressDialog.setMessage(message);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Called once per sync, by syncAll. Later steps only change the text through
     * showProgressMessage.
     */
    public void showProgress(String message) {
        // Does nothing if the dialog is already showing, the owner is destroyed or this is the
        // automatic sync, and in that case the message passed here is not applied.
        if(progressDialog != null && !progressDialog.isShowing() && !isDestroyed && !autoSync) {
            // The dialog is indeterminate and cannot be closed by touching outside it, so it
            // blocks the screen until hideProgress dismisses it.
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            progressDialog.show();
        }
    }

    /**
     * Alias for syncAll. It returns at once, and the chain runs in the request callbacks.
     */
    public void start() {
        syncAll();
    }

    /**
     * Dismisses only a showing dialog, so the many error paths can call it freely, including in an
     * auto sync where the dialog never appeared.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears the same two keys as clearSession, then opens the login screen. When finishOnFailure
     * is false, the current activity is finished too, which again needs context to be an Activity.
     */
    public void logout() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_token), null);
        editor.putString(context.getString(R.string.key_farm_name), null);
        editor.apply();

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        if(!finishOnFailure) {
            ((Activity) context).finish();
        }
    }

    /**
     * Paged download of crop varieties that continues with uploadPlantings after the last page. It
     * sets no progress message of its own.
     */
    public void downloadCropVarieties() {
        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_crop_varieties);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_crop_varieties);
        ApiClient.getInstance().getApiService()
                .getCropVarieties(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(cropVarietyAdapter): "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<CropVarietySyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(CropVarietySyncPage firstSync) {
                        List<CropVariety> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Written before the last-page check, so a failure leaves the marker
                            // and first-sync flag unchanged for the next sync.
                            cropVarietyAdapter.insertOrUpdate(incomingRecords);

                            // Only the final page saves the marker and ends first-sync mode for
                            // crop varieties.
                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_crop_varieties);
                                WalletApplication.setStringPreference(R.string.key_last_sync_crop_varieties, syncMarker + "__true");
                                uploadPlantings();
                            }
                            else {
                                downloadCropVarieties();
                            }
                        } catch (Exception e) {
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }


                    }
                });
    }

    /**
     * Paged download of crops, following uploadCrops. After the last page the chain continues with
     * uploadCropVarieties.
     */
    public void downloadCrops() {
        showProgressMessage("Syncing crops ...");

        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_crops);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_crops);
        ApiClient.getInstance().getApiService()
                .getCrops(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(), isFirstSync?SyncRecords.getSyncedIds(cropAdapter): "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<CropSyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(CropSyncPage firstSync) {
                        List<CropProfile> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Stored before paging on, so a thrown write stops the chain with the
                            // old marker kept.
                            cropAdapter.insertOrUpdate(incomingRecords);
                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_crops);
                                WalletApplication.setStringPreference(R.string.key_last_sync_crops, syncMarker + "__true");
                                uploadCropVarieties();
                            }
                            else {
                                downloadCrops();
                            }
                        } catch (Exception e) {
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }


                    }
                });
    }

    /**
     * Fetches the records deleted on the server since the stored deletion marker and removes them
     * locally for all eleven types from one response, with no paging and no first-sync mode. It
     * then starts the per-type steps with uploadExpenseCategories.
     */
    public void downloadDeletions() {
        String lastDelete = WalletApplication.getStringPreference(R.string.key_last_delete);
        // Same "<marker>__<flag>" split as the download steps; with no stored value both arguments
        // are empty.
        ApiClient.getInstance().getApiService()
                .getDeletions(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        lastDelete != null? lastDelete.split("__")[0] : "",
                        lastDelete != null? lastDelete.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<DeletedRecords>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(DeletedRecords deletedRecords) {
                        List<DeletableRecord> deletedFields = deletedRecords.getFields();
                        List<DeletableRecord> deletedCropVarieties = deletedRecords.getCropVarieties();
                        List<DeletableRecord> deletedCrops = deletedRecords.getCrops();

                        List<DeletableRecord> deletedExpenseCategories = deletedRecords.getExpenseCategories();
                        List<DeletableRecord> deletedIncomeCategories = deletedRecords.getIncomeCategories();
                        List<DeletableRecord> deletedIncomes = deletedRecords.getIncomes();
                        List<DeletableRecord> deletedExpenses = deletedRecords.getExpenses();

                        List<DeletableRecord> deletedTreatments = deletedRecords.getTreatments();
                        List<DeletableRecord> deletedPlantings = deletedRecords.getPlantings();
                        List<DeletableRecord> deletedTasks = deletedRecords.getTasks();
                        List<DeletableRecord> deletedHarvest = deletedRecords.getHarvests();

                        // One marker covers the deletions of all types.
                        String syncMarker = deletedRecords.getSyncMarker();

                        try {
                            // Applied one type after another. If one throws, the types before it
                            // stay deleted but the marker is not saved, so the next sync requests
                            // the same deletions again.
                            fieldAdapter.deleteBulk(deletedFields);
                            cropVarietyAdapter.deleteBulk(deletedCropVarieties);
                            incomeCategoryAdapter.deleteBulk(deletedIncomeCategories);
                            expenseCategoryAdapter.deleteBulk(deletedExpenseCategories);
                            incomeAdapter.deleteBulk(deletedIncomes);
                            expenseAdapter.deleteBulk(deletedExpenses);

                            cropAdapter.deleteBulk(deletedCrops);

                            treatmentAdapter.deleteBulk(deletedTreatments);
                            plantingAdapter.deleteBulk(deletedPlantings);
                            taskAdapter.deleteBulk(deletedTasks);
                            harvestAdapter.deleteBulk(deletedHarvest);

                            // Saved only after every type has been processed.
                            WalletApplication.setStringPreference(R.string.key_last_delete, syncMarker + "__true");
                            uploadExpenseCategories();
                        } catch (Exception e) {
                            // The chain stops before any upload; the exception is sent to
                            // Crashlytics and not printed.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            hideProgress();
                            refreshActivity();
                        }

                    }
                });
    }

    /**
     * Paged download of expense categories, followed by uploadIncomeCategories.
     */
    public void downloadExpenseCategories() {
        showProgressMessage("Syncing farm setup ...");

        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_expense_categories);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_expense_categories);
        ApiClient.getInstance().getApiService()
                .getExpenseCategories(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(expenseCategoryAdapter) : "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<ExpenseCategorySyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }


                    @Override
                    public void onSuccess(ExpenseCategorySyncPage firstSync) {
                        List<NamedItem> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Page records are stored before the last-page check, so the flag and
                            // marker move only with stored data.
                            expenseCategoryAdapter.insertOrUpdate(incomingRecords);

                            if(firstSync.isLastPage()) {
                                // First-sync mode ends only when the last page of expense
                                // categories has been stored.
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_expense_categories);
                                WalletApplication.setStringPreference(R.string.key_last_sync_expense_categories, syncMarker + "__true");
                                uploadIncomeCategories();
                            }
                            else {
                                downloadExpenseCategories();
                            }
                        } catch (Exception e) {
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }

                    }
                });
    }

    /**
     * Final step of the chain: pages through expenses and, after the last page, records the
     * refresh date and reports success.
     */
    public void downloadExpenses() {
        showProgressMessage("Syncing expenses ...");
        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_expenses);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_expenses);

        ApiClient.getInstance().getApiService()
                .getExpenses(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(expenseAdapter) : "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<ExpenseSyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(ExpenseSyncPage firstSync) {
                        List<Expense> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Stored before the completion branch, so a failure here skips the
                            // refresh-date update and the success toast.
                            expenseAdapter.insertOrUpdate(incomingRecords);

                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_expenses);
                                WalletApplication.setStringPreference(R.string.key_last_sync_expenses, syncMarker + "__true");

                                // Last step of the sync chain
                                WalletApplication.updateLastRefreshDate();
                                // The refresh date just set is written only here, so it marks a
                                // sync in which every step finished.
                                hideProgress();
                                FarmUtils.showSuccessToast("Sync successfully completed!");
                                // Rebuilds the screen so it shows the synced data.
                                refreshActivity();
                            }
                            else {
                                downloadExpenses();
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Paged download of fields, following uploadFields. After the last page it continues with
     * uploadCrops.
     */
    public void downloadFields() {
        showProgressMessage("Syncing fields ...");
        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_fields);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_fields);

        ApiClient.getInstance().getApiService()
                .getFields(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(fieldAdapter) : "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<FieldSyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(FieldSyncPage firstSync) {
                        List<FieldRecord> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Written before the paging decision; an exception keeps the old
                            // marker and flag for the next sync.
                            fieldAdapter.insertOrUpdate(incomingRecords);

                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_fields);
                                WalletApplication.setStringPreference(R.string.key_last_sync_fields, syncMarker + "__true");
                                uploadCrops();
                            }
                            else {
                                downloadFields();
                            }
                        } catch (Exception e) {
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }


                    }
                });
    }

    /**
     * Paged download of harvests, following uploadHarvests. After the last page it continues with
     * uploadIncomes.
     */
    public void downloadHarvests() {
        showProgressMessage("Syncing harvests ...");
        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_harvests);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_harvests);

        ApiClient.getInstance().getApiService()
                .getHarvests(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(harvestAdapter) : "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<HarvestSyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(HarvestSyncPage firstSync) {
                        List<Harvest> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Stored before the last-page check, so only a stored final page
                            // advances the marker.
                            harvestAdapter.insertOrUpdate(incomingRecords);

                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_harvests);
                                WalletApplication.setStringPreference(R.string.key_last_sync_harvests, syncMarker + "__true");
                                uploadIncomes();
                            }
                            else {
                                downloadHarvests();
                            }
                        } catch (Exception e) {
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }

                    }
                });
    }

    /**
     * Paged download of income categories, following uploadIncomeCategories. After the last page
     * it continues with uploadFields.
     */
    public void downloadIncomeCategories() {
        showProgressMessage("Syncing farm setup ...");
        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_income_categories);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_income_categories);

        ApiClient.getInstance().getApiService()
                .getIncomeCategories(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(incomeCategoryAdapter) : "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<IncomeCategorySyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        // Recreated before the auth check, so the screen is rebuilt even when
                        // logout follows.
                        refreshActivity();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                        }
                    }

                    @Override
                    public void onSuccess(IncomeCategorySyncPage firstSync) {
                        List<NamedRecord> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Written before the paging decision, so a thrown write leaves
                            // first-sync mode and the marker as they were.
                            incomeCategoryAdapter.insertOrUpdate(incomingRecords);

                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_income_categories);
                                WalletApplication.setStringPreference(R.string.key_last_sync_income_categories, syncMarker + "__true");
                                uploadFields();
                            }
                            else {
                                downloadIncomeCategories();
                            }

                        } catch (Exception e) {
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();

                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }

                    }
                });
    }

    /**
     * Paged download of incomes, following uploadIncomes. After the last page it continues with
     * uploadExpenses.
     */
    public void downloadIncomes() {
        showProgressMessage("Syncing incomes ....");

        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_incomes);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_incomes);
        ApiClient.getInstance().getApiService()
                .getIncomes(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(incomeAdapter) : "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<IncomeSyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(IncomeSyncPage firstSync) {
                        List<Income> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Stored before the last-page check; an exception stops the chain
                            // without moving the marker.
                            incomeAdapter.insertOrUpdate(incomingRecords);
                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_incomes);
                                WalletApplication.setStringPreference(R.string.key_last_sync_incomes, syncMarker + "__true");
                                uploadExpenses();
                            }
                            else {
                                downloadIncomes();
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();

                        }
                    }
                });
    }

    /**
     * Paged download of plantings, following uploadPlantings. After the last page it continues
     * with uploadTreatments.
     */
    public void downloadPlantings() {
        showProgressMessage("Syncing plantings ...");
        boolean isFirstSync = WalletApplication.getBooleanPreference(R.string.key_first_sync_plantings);
        String lastSync = WalletApplication.getStringPreference(R.string.key_last_sync_plantings);

        ApiClient.getInstance().getApiService()
                .getPlantings(WalletApplication.getAuthorizationHeader(), WalletApplication.getFirstOpenTime(),
                        isFirstSync?SyncRecords.getSyncedIds(plantingAdapter) : "", isFirstSync,
                        lastSync != null? lastSync.split("__")[0] : "",
                        lastSync != null? lastSync.split("__")[1] : ""
                )
                .enqueue(new ApiCallback<PlantingSyncPage>(context) {
                    @Override
                    public void onError(String error) {
                        hideProgress();
                        if (error.equals("Unauthenticated.")) {
                            logout();
                        } else {
                            FarmUtils.showWarningToast(error);
                            refreshActivity();
                        }
                    }

                    @Override
                    public void onSuccess(PlantingSyncPage firstSync) {
                        List<Planting> incomingRecords = firstSync.getRecords();
                        String syncMarker = firstSync.getSyncMarker();

                        try {
                            // Written before the paging decision, so the marker and first-sync
                            // flag change only after the last page is stored.
                            plantingAdapter.insertOrUpdate(incomingRecords);

                            if(firstSync.isLastPage()) {
                                WalletApplication.disableBooleanPreference(R.string.key_first_sync_plantings);
                                WalletApplication.setStringPreference(R.string.key_last_sync_plantings, syncMarker + "__true");
                                uploadTreatments();
                            }
                            else {
                                downloadPlantings();
                            }
                        } catch (Exception e) {
                            hideProgress();
                            refreshActivity();
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
    }

}
