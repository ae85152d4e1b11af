package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

/**
 * Host for CropListFragment, which sets the title, the up arrow and the menus itself. The button
 * opens CreateCropActivity.
 */
public class CropListActivity extends PasscodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CropListFragment.newInstance())
                    .commit();
        }

        findViewById(R.id.fab_new).setOnClickListener(v -> {
            Intent intent = new Intent(this, CreateCropActivity.class);
            startActivity(intent);
        });
    }

    /**
     * The list asks for storage through the activity, so the answer arrives here; the list's
     * report waits for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof CropListFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
