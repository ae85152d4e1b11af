/*
 * Shows a menu screen of four cards for plantings, harvests, treatments and other tasks, each
 * opening its list screen. A click checks the permission label for that area through
 * WalletApplication.hasPermission. If the check passes, the matching list activity starts.
 * Otherwise a warning toast names the missing label. onCreate must bind the card views before it
 * attaches the click listeners, and the toolbar's back arrow closes the screen with
 * RESULT_CANCELED.
 */
package com.zallevex.crop_manager.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.activities.harvests.HarvestsListActivity;
import com.zallevex.crop_manager.ui.activities.others.TasksListActivity;
import com.zallevex.crop_manager.ui.activities.plantings.PlantingsListActivity;
import com.zallevex.crop_manager.ui.activities.treatments.TreatmentsListActivity;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

import app.helper.FarmUtils;

public class ActivitiesActivity extends PasscodeActivity {


    /**
     * The four card fields are filled by ButterKnife.bind in onCreate and stay null until that
     * call.
     */
    @BindView(R.id.cardHarvests)
    CardView cardHarvests;

    @BindView(R.id.cardTreatments)
    CardView cardTreatments;

    @BindView(R.id.cardPlantings)
    CardView cardPlantings;

    @BindView(R.id.cardOthers)
    CardView cardOthers;

    ProgressDialog progressDialog;

    /**
     * The warning text is the not_allowed string joined directly to the label, with no separator
     * added here.
     */
    private void openPlantings(View view) {
        if (WalletApplication.hasPermission(WalletApplication.plantingsPermissionLabel)) {
            Intent intent = new Intent(this, PlantingsListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.plantingsPermissionLabel);
        }
    }

    /**
     * Uses the same gate as openPlantings, with the harvests label and the harvest list screen.
     */
    private void openHarvests(View view) {
        if (WalletApplication.hasPermission(WalletApplication.harvestsPermissionLabel)) {
            Intent intent = new Intent(this, HarvestsListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.harvestsPermissionLabel);
        }
    }

    /**
     * Uses the same gate, with the treatments label and the treatment list screen.
     */
    private void openTreatments(View view) {
        if (WalletApplication.hasPermission(WalletApplication.treatmentsPermissionLabel)) {
            Intent intent = new Intent(this, TreatmentsListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.treatmentsPermissionLabel);
        }
    }

    /**
     * Uses the same gate, with the other-tasks label and the task list screen.
     */
    private void openTasks(View view) {
        if (WalletApplication.hasPermission(WalletApplication.otherTasksPermissionLabel)) {
            Intent intent = new Intent(this, TasksListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.otherTasksPermissionLabel);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling, so this screen leaves the back stack
        // whatever the base class does on back.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);


        progressDialog = new ProgressDialog(this);
        // Binding has to follow setContentView, because the card views must already exist. It also
        // has to come before the listeners below, or the card fields are still null there.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activities));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line above, which is why the
        // calls that follow can use it directly.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        ActivitiesActivity activity = this;
        cardPlantings.setOnClickListener(v -> activity.openPlantings(v));
        cardHarvests.setOnClickListener(v -> activity.openHarvests(v));
        cardTreatments.setOnClickListener(v -> activity.openTreatments(v));
        cardOthers.setOnClickListener(v -> activity.openTasks(v));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In a Java switch the position of the default label does not affect matching, so a click
        // on the home item still reaches its own case.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // The caller gets RESULT_CANCELED because nothing is picked on this screen.
                setResult(RESULT_CANCELED);
                finish();
                return true;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


}
