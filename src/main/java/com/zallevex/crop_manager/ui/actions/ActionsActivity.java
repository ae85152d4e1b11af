/*
 * The farm-setup screen behind the PasscodeActivity base, with two cards that each start a
 * category list screen; Up closes it.
 */
package com.zallevex.crop_manager.ui.actions;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.actions.expense_categories.ExpenseCategoryListActivity;
import com.zallevex.crop_manager.ui.actions.income_categories.IncomeCategoryListActivity;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

/**
 * The farm-setup menu: one card opens the expense categories, the other the income categories.
 */
public class ActionsActivity extends PasscodeActivity {

    @BindView(R.id.cardExpenseCategories)
    CardView cardExpenseCategories;
    @BindView(R.id.cardIncomeCategories)
    CardView cardIncomeCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions);
        // Must follow setContentView, as the bind looks the cards up in the inflated layout; bound
        // earlier they would stay null.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_farm_setup));
        setSupportActionBar(toolbar);
        // Not null here, since setSupportActionBar was just given the toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        // Each click starts the list screen on top of this one, which stays on the back stack.
        cardExpenseCategories.setOnClickListener(v -> startActivity(new Intent(this, ExpenseCategoryListActivity.class)));
        cardIncomeCategories.setOnClickListener(v -> startActivity(new Intent(this, IncomeCategoryListActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes, going back to whatever started this screen rather than a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
