package com.zallevex.crop_manager.ui.activities.treatments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

/**
 * Hosts CreateTreatmentFragment; the extras of the starting intent name the treatment to edit
 * (treatmentUid) or the planting it is for (plantingUid, read by the fragment).
 */
public class CreateTreatmentActivity extends PasscodeActivity {

    private void initFragment(Intent intent) {
        CreateTreatmentFragment fragment = CreateTreatmentFragment.newInstance();

        // Set before the fragment is added so its onCreateView can load the record.
        fragment.treatmentUid = intent.getStringExtra("treatmentUid");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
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

        if (savedInstanceState == null) {
            initFragment(getIntent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
