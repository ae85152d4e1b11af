/*
 * Shows the planting form in its container and copies the starting intent's extras into the
 * fragment's fields. initFragment reuses a fragment the system restored after recreation, or
 * creates one and adds it; either way the five extras are copied in again. Up reports
 * RESULT_CANCELED and finishes.
 */
package com.zallevex.crop_manager.ui.activities.plantings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

/**
 * Hosts CreatePlantingFragment; the extras of the starting intent choose the record to edit or copy.
 */
public class CreatePlantingActivity extends PasscodeActivity {

    private void initFragment(Intent intent) {
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        CreatePlantingFragment fragment = restored instanceof CreatePlantingFragment
                ? (CreatePlantingFragment) restored : CreatePlantingFragment.newInstance();

        // Set before the fragment is added so its onCreateView can load the record. A restored
        // fragment gets them again, as its fields are not kept across recreation.
        fragment.plantingUid = intent.getStringExtra("plantingUid");
        fragment.isCopy = intent.getBooleanExtra("duplicated", false);
        // These extras may be absent, giving null, just as a missing duplicated flag reads false.
        fragment.cropUid = intent.getStringExtra("cropUid");
        fragment.cropVarietyUid = intent.getStringExtra("cropVarietyUid");
        fragment.fieldUid = intent.getStringExtra("fieldUid");
        // A restored fragment is already in the container and must not be added twice, so only a
        // new one is committed.
        if (fragment != restored) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        initFragment(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Tells a caller that started this screen for a result that the form was left by Up.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
