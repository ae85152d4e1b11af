/*
 * Shows the reminder form fragment inside a container under a toolbar with a back arrow. It runs
 * in edit mode when the launching intent carries a reminderUid extra, and in create mode
 * otherwise. onCreate reads the extra and sets up the toolbar before calling showReminderFragment.
 * That method reuses a form already in the container or adds a new one, and hands it the uid
 * either way. The toolbar's up button ends the screen with a cancelled result.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

public class CreateReminderActivity extends PasscodeActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    String reminderUid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        Intent intent = getIntent();
        // Stays null when the extra is absent; the fragment reads a null uid as create mode.
        reminderUid = intent.getStringExtra("reminderUid");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just
        // before.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        showReminderFragment();

    }

    private void showReminderFragment() {
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A form restored after recreation is already in the container, so it is reused rather
        // than stacked with a second one.
        CreateReminderFragment fragment = existing instanceof CreateReminderFragment
                ? (CreateReminderFragment) existing : CreateReminderFragment.newInstance();
        if (reminderUid != null) {
            fragment.reminderUid = reminderUid;
        }
        if (fragment != existing) {
            commitFragment(fragment);
        }
    }

    private void commitFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
