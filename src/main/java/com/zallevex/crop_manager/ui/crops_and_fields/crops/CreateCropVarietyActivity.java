package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

/**
 * Host for CreateCropVarietyFragment. The extra "fieldUid" carries the uid of the crop (required),
 * and "cropVarietyUid" the uid of the variety to edit; without it a new variety is created.
 */
public class CreateCropVarietyActivity extends PasscodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The fragment sets its title on this action bar.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        if (savedInstanceState == null) {
            CreateCropVarietyFragment fragment = CreateCropVarietyFragment.newInstance();
            fragment.cropId = getIntent().getStringExtra("fieldUid");
            fragment.varietyId = getIntent().getStringExtra("cropVarietyUid");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled before the fragment's own handler, whose popBackStack finds no entry here.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
