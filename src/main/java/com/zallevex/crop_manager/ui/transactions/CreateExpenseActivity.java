package com.zallevex.crop_manager.ui.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

/**
 * Hosts CreateExpenseFragment. The optional extra "expenseUid" opens that expense for editing.
 */
public class CreateExpenseActivity extends PasscodeActivity {

    /**
     * Null means a new expense is being created; any other value is the uid of the expense being edited.
     */
    String expenseUid = null;

    private void initExpenseFragment() {
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        CreateExpenseFragment fragment = restored instanceof CreateExpenseFragment
                ? (CreateExpenseFragment) restored : CreateExpenseFragment.newInstance();

        // Set before the fragment is added so its onCreateView can load the existing record. A
        // restored fragment gets it again, as its fields are not kept across recreation.
        if (expenseUid != null) fragment.expenseId = expenseUid;

        if (fragment != restored) {
            addFragment(fragment);
        }
    }

    private void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Intent intent = getIntent();
        expenseUid = intent.getStringExtra("expenseUid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        // A recreated activity gets its fragment back from the fragment manager.
        initExpenseFragment();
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
