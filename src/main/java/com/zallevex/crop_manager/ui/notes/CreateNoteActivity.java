/*
 * Hosts CreateNoteFragment under a toolbar and passes it the note uid from the launching intent,
 * so one form serves both creating (no uid) and editing (uid given). The uid is read in onCreate
 * before the fragment is found or made, and the close icon ends the screen with RESULT_CANCELED.
 */
package com.zallevex.crop_manager.ui.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

public class CreateNoteActivity extends PasscodeActivity {

    /**
     * Null means a new note; filled from the "noteUid" intent extra.
     */
    String noteUid = null;

    private void initNoteFragment() {
        // After recreation the fragment manager already holds the earlier fragment in
        // fragment_container, so reusing it avoids stacking a second copy.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        CreateNoteFragment variantFragment = restored instanceof CreateNoteFragment
                ? (CreateNoteFragment) restored : CreateNoteFragment.newInstance();

        // Set before the fragment is added so its onCreateView can load the existing note. A
        // restored fragment gets it again, as its fields are not kept across recreation.
        if (noteUid != null) variantFragment.noteUid = noteUid;

        // Only a newly made fragment is added; a restored one is already attached.
        if (variantFragment != restored) {
            addFragment(variantFragment);
        }
    }

    private void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Intent intent = getIntent();
        // A missing extra yields null, which puts the form in create mode.
        noteUid = intent.getStringExtra("noteUid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        // The action bar exists at this point because setSupportActionBar was just given the
        // layout's toolbar.
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);

        // Init fragment; a restored fragment is reused.
        initNoteFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Close leaves without saving and reports a cancel to any caller waiting for a result.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
