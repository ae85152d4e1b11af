/*
 * A report menu screen that binds six buttons and sends each one to its report screen after an
 * access check. The transactions, field plan and tasks reports need only a permission label
 * accepted by hasPermission. The harvests, plantings and treatments reports first check
 * shouldShowAds and show a subscription dialog when it is true; otherwise they check the label
 * through requirePermission. A refused check shows a warning toast made of the not_allowed text
 * with the label appended. The dialog's title, message and positive label depend on whether a user
 * email is set and whether the user is a super user, and its positive button may open the
 * subscription screen.
 */
package com.zallevex.crop_manager.ui.reports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.sync.SignupActivity;
import com.zallevex.crop_manager.ui.sync.SubscriptionActivity;

import app.helper.FarmUtils;

@SuppressWarnings("ALL")
public class ReportActivity extends PasscodeActivity {

    /**
     * The button fields are package-visible so the binder in the same package can assign them.
     * They stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.btn_transactions)
    AppCompatButton btnTransactions;
    @BindView(R.id.btn_field_plan)
    AppCompatButton btnFieldPlan;
    @BindView(R.id.btn_harvests)
    AppCompatButton btnHarvests;
    @BindView(R.id.btn_plantings)
    AppCompatButton btnPlantings;
    @BindView(R.id.btn_treatments)
    AppCompatButton btnTreatments;
    @BindView(R.id.btn_tasks)
    AppCompatButton btnTasks;

    /**
     * Opens the transactions report only when hasPermission accepts its label. On refusal the
     * toast text is the not_allowed string followed directly by the label, with no separator added
     * here.
     */
    private void openTransactionsReport(View view) {
        if (WalletApplication.hasPermission(WalletApplication.transactionsReportPermissionLabel)) {
            Intent intent = new Intent(this, TransactionsReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.transactionsReportPermissionLabel);
    }

    private void openFieldPlanReport(View view) {
        if (WalletApplication.hasPermission(WalletApplication.fieldStatusReportPermissionLabel)) {
            Intent intent = new Intent(this, FieldPlanReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.fieldStatusReportPermissionLabel);
    }

    /**
     * The ads check comes before the permission check, so while shouldShowAds is true the
     * subscription dialog appears even for a user who holds the permission. Access here goes
     * through requirePermission with false as its second argument, not hasPermission; what false
     * selects is decided inside WalletApplication.
     */
    private void openHarvestReport(View view){
        if (WalletApplication.shouldShowAds()) {
            showSubscriptionDialog();
        } else if (WalletApplication.requirePermission(WalletApplication.harvestsReportPermissionLabel, false)) {
            Intent intent = new Intent(this, HarvestReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.harvestsReportPermissionLabel);
    }
    private void openPlantingReport(View view){
        if (WalletApplication.shouldShowAds()) {
            showSubscriptionDialog();
        } else if (WalletApplication.requirePermission(WalletApplication.plantingsReportPermissionLabel, false)) {
            Intent intent = new Intent(this, PlantingReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.plantingsReportPermissionLabel);
    }
    private void openTreatmentsReport(View view){
        if (WalletApplication.shouldShowAds()) {
            showSubscriptionDialog();
        } else if (WalletApplication.requirePermission(WalletApplication.treatmentsReportPermissionLabel, false)) {
            Intent intent = new Intent(this, TreatmentsReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.treatmentsReportPermissionLabel);
    }
    private void openTasksReport(View view) {
        if (WalletApplication.hasPermission(WalletApplication.tasksReportPermissionLabel)) {
            Intent intent = new Intent(this, TasksReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.tasksReportPermissionLabel);
    }

    /**
     * Positive-button handler for the subscription dialog. It cancels the dialog first, then opens
     * the subscription screen only when the user has no email or is a super user. Any other user
     * just sees the dialog close.
     */
    private void openSubscription(DialogInterface dialogInterface, int i){
        dialogInterface.cancel();
        if (FarmUtils.isBlank(WalletApplication.getUserEmail()) || WalletApplication.isSuperUser()) {
            Intent intent = new Intent(this, SubscriptionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    /**
     * Negative-button handler; it only cancels the dialog and needs nothing from the activity,
     * hence static.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Runs from the show listener, so the dialog's buttons are looked up only after the dialog has
     * been shown.
     */
    private void styleDialogButtons(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setBackgroundColor(getResources().getColor(R.color.theme_accent));
        btnNegative.setTextColor(getResources().getColor(R.color.bpWhite));

        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        btnNegative.setTextColor(getResources().getColor(R.color.bpWhite));
        btnPositive.setTextColor(getResources().getColor(R.color.bpWhite));

        // Add spacing between the buttons
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels, not dp, so the visible gap changes with screen density. They
        // are set on the positive button only, giving it 20 px on each side. The new LayoutParams
        // replace the button's earlier layout params.
        params.setMargins(20, 0, 20, 0);
        btnPositive.setLayoutParams(params);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_home);
        // Binding must come before the listener setup below, or the button fields are still null
        // when setOnClickListener is called on them.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_reports));
        setSupportActionBar(toolbar);

        // The support action bar exists here because the toolbar was installed just above.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        btnTransactions.setOnClickListener(view -> openTransactionsReport(view));

        btnFieldPlan.setOnClickListener(view -> openFieldPlanReport(view));

        btnHarvests.setOnClickListener(view -> openHarvestReport(view));
        btnPlantings.setOnClickListener(view -> openPlantingReport(view));
        btnTreatments.setOnClickListener(view -> openTreatmentsReport(view));
        btnTasks.setOnClickListener(view -> openTasksReport(view));

    }

    /**
     * Returns true without inflating any items, so the options menu has no entries of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // A caller that started this screen for a result receives RESULT_CANCELED when the up
            // arrow is used.
            setResult(RESULT_CANCELED);
            finish(); // close this activity and return to preview activity (if there is any)
            return super.onOptionsItemSelected(item);
        }

        // Returning false tells the framework that items other than the up arrow are not handled
        // here.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * When web subscription is active and no email is set, goes straight to signup without any
     * dialog. Otherwise a blank email selects the premium-feature title and message, and a set
     * email selects the renew-account ones.
     */
    public void showSubscriptionDialog() {
        if (WalletApplication.isSubscriptionWebActive() && FarmUtils.isBlank(WalletApplication.getUserEmail())) {
            startActivity(new Intent(this, SignupActivity.class));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(FarmUtils.isBlank(WalletApplication.getUserEmail()) ?
                    R.string.title_premium_feature :
                    R.string.title_renew_account));

            // Both message strings take the monthly price, then the yearly price, as format
            // arguments in that order. They may contain HTML, since they pass through
            // fromHtml.
            builder.setMessage(FarmUtils.fromHtml(
                    FarmUtils.isBlank(WalletApplication.getUserEmail()) ?
                            String.format(getString(R.string.message_premium_feature), WalletApplication.getMonthlyPrice(), WalletApplication.getYearlyPrice()) :
                            String.format(getString(R.string.message_renew_account), WalletApplication.getMonthlyPrice(), WalletApplication.getYearlyPrice())));

            builder.setCancelable(true);
            // Worked cases: blank email gives farm_account; email set and super user gives
            // title_renew_subscription; email set and not a super user gives okay. In the last
            // case, pressing okay only closes the dialog, because openSubscription's condition
            // fails.
            int buttonLabel = FarmUtils.isBlank(WalletApplication.getUserEmail()) ? R.string.farm_account :
                    (WalletApplication.isSuperUser() ? R.string.title_renew_subscription : R.string.okay);
            builder.setPositiveButton(buttonLabel, (dialogInterface, i) -> openSubscription(dialogInterface, i));
            builder.setNegativeButton(R.string.label_dismiss, (dialogInterface, i) -> dismissDialog(dialogInterface, i));
            Dialog alertDialog = builder.create();
            // The show listener is attached before show, so the button styling runs on the first
            // display.
            alertDialog.setOnShowListener(dialogInterface -> styleDialogButtons(dialogInterface));
            alertDialog.show();
        }
    }
}
