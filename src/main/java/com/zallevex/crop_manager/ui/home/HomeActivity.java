/*
 * Serves as the app's home dashboard: each card and the sync button start another screen or a sync
 * run, and onCreate decides once per day between an automatic sync and a premium prompt. Shared
 * state lives in static WalletApplication helpers (login email, authorization header, per-day
 * flags, permission labels), which gate what the click handlers and lifecycle methods do. The
 * inherited progressDialog is handed to FarmSyncManager, and onPause, onDestroy and onBackPressed
 * each dismiss it if it is showing. Notification permission is requested only from the options
 * menu and only on Android 13 and later.
 */
package com.zallevex.crop_manager.ui.home;

import static app.helper.FarmUtils.daysSince;
import static app.helper.FarmUtils.isBlank;
import static app.helper.FarmUtils.showWarningToast;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.actions.ActionsActivity;
import com.zallevex.crop_manager.ui.activities.ActivitiesActivity;
import com.zallevex.crop_manager.ui.common.BaseDrawerActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.CropsAndFieldsActivity;
import com.zallevex.crop_manager.ui.reports.ReportActivity;
import com.zallevex.crop_manager.ui.sync.LoginActivity;
import com.zallevex.crop_manager.ui.transactions.TransactionsListActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.network.FarmSyncManager;
import setup.ActivitySetup;

public class HomeActivity extends BaseDrawerActivity {

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; the answer arrives in onNotificationPermissionResult.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onNotificationPermissionResult
    );
    /**
     * These view fields are assigned by HomeActivity_ViewBinding; they are null until that binding
     * runs and again after unbind.
     */
    @BindView(R.id.cardActions)
    CardView cardActions;
    @BindView(R.id.cardCrops)
    CardView cardCrops;
    @BindView(R.id.cardActivities)
    CardView cardActivities;
    /**
     * Bound to the R.id.cardTransactions view; its click opens TransactionsListActivity.
     */
    @BindView(R.id.cardTransactions)
    CardView cardSales;
    @BindView(R.id.cardReports)
    CardView cardReports;
    @BindView(R.id.fab_sync)
    ExtendedFloatingActionButton fabSync;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_home;
    }

    /**
     * Wired to the crops card in onCreate, not to a toolbar title.
     */
    private void onAppTitleClick(View view) {
        // Intent to pick crop and field
        Intent intent = new Intent(this, CropsAndFieldsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void requestNotificationPermission() {
        // Below Android 13 notifications need no runtime permission, so nothing happens there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("HomeActivity", "Notification permission granted: ");
            } else {
                // The system dialog answers asynchronously through the launcher, not through a
                // return value here.
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void onNotificationPermissionResult(Boolean isGranted) {
        // Only a denial is reported to the user; a grant is silent.
        if (!isGranted) {
            showWarningToast("Please allow this app to send notifications under device settings!");
        }
    }

    @Override
    public int getToolbarTitleRes() {
        return R.string.app_name;
    }

    private void openActions(View view) {
        // Only the Actions screen is gated; a refusal shows the not_allowed text with the
        // permission label appended.
        if(WalletApplication.hasPermission(WalletApplication.farmSetupPermissionLabel)) {
            Intent intent = new Intent(this, ActionsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else showWarningToast(getString(R.string.not_allowed) + WalletApplication.farmSetupPermissionLabel);
    }

    private void openActivities(View view) {
        Intent intent = new Intent(this, ActivitiesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openTransactions(View view) {
        //Navigates to All Transactions
        Intent intent = new Intent(this, TransactionsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openReports(View view) {
        //Navigates to Farm Reports
        Intent intent = new Intent(this, ReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onSyncClick(View view) {
        // Logged-in users get a manual sync using the inherited progressDialog; anyone else gets
        // the account dialog, so no sync runs without a login.
        if(WalletApplication.isLoggedIn()) new FarmSyncManager(this, progressDialog, true).start();
        else showAccountDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Home finishes itself explicitly after the default back handling and after closing any
        // open progress dialog.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ActivitySetup.install runs before super.onCreate, so whatever it sets up is in place
        // before the base class creates the activity.
        ActivitySetup.install(this);
        super.onCreate(savedInstanceState);

        cardActions.setOnClickListener(this::openActions);
        cardCrops.setOnClickListener(this::onAppTitleClick);
        cardActivities.setOnClickListener(this::openActivities);
        cardSales.setOnClickListener(this::openTransactions);
        cardReports.setOnClickListener(this::openReports);
        fabSync.setOnClickListener(this::onSyncClick);

        //Fetch user profile if logged in
        if (!isBlank(WalletApplication.getUserEmail())) {
            // The profile fetch runs for any stored email, independent of the sync decision below.
            FarmSyncManager.fetchFarmProfile(this);
        }

        //If not synced today, automatically sync for logged in users, else show the premium dialog (once a day)
        //when more than 3 days have passed since the first open and no subscription is active.
        if (!WalletApplication.isSyncedToday() && !isBlank(WalletApplication.getUserEmail())) {
            // Example: with an email stored and no sync yet today, a sync starts with autoSync
            // true and markSyncedToday is set, so a later onCreate that same day skips this
            // branch.
            FarmSyncManager syncManager = new FarmSyncManager(this, progressDialog, true);
            syncManager.autoSync = true;
            syncManager.start();
            WalletApplication.markSyncedToday();
        } else if (daysSince(Long.parseLong(WalletApplication.getFirstOpenTime())) > 3 && !WalletApplication.isPremiumToday() && !WalletApplication.isSubscriptionWebActive()) {
            showPremiumDialog();
            // Marking right after showing limits the dialog to one showing per day.
            WalletApplication.markPremiumToday();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On versions below 13 no menu is inflated here, so the notifications item never exists
        // and onOptionsItemSelected never sees it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The notifications item stays visible only while the permission is not yet granted,
            // so it appears only when asking still matters.
            getMenuInflater().inflate(R.menu.home, menu);

            // Hide menu if permission already granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                menu.findItem(R.id.notifications).setVisible(false);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up/home is left to the base class; any id other than home or notifications returns false
        // and is not consumed here.
        if (id == android.R.id.home) return super.onOptionsItemSelected(item);
        if (id == R.id.notifications) {
            requestNotificationPermission();
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed whenever the screen leaves the foreground, so a sync dialog is
        // not left on a paused activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An email is known but no authorization header is stored: ask the user to log in again

        String email = WalletApplication.getUserEmail();
        // Example: an email is stored but the header is blank, so the login screen opens with an
        // empty "MENU" extra and this activity finishes instead of staying behind it.
        if (!isBlank(email) && isBlank(WalletApplication.getAuthorizationHeader())) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("MENU", "");
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
