/*
 * Installs the toolbar as the action bar of a PasscodeActivity subclass and places the treatment
 * list fragment in its container.
 */
package com.zallevex.crop_manager.ui.activities.treatments;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

/**
 * Hosts TreatmentsListFragment. The fragment sets the title and the Up button and handles Up itself.
 */
public class TreatmentsListActivity extends PasscodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding it again would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, TreatmentsListFragment.newInstance())
                    .commit();
        }
    }
}
