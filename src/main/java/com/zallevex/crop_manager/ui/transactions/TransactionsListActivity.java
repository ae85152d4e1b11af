/*
 * Shows a two-tab pager with a floating "new" button that follows the selected tab. Tab 0 creates
 * income and any other tab creates an expense, each only when WalletApplication.hasPermission
 * allows it. onCreate binds the views, sets up the toolbar, connects the pager to the tabs, then
 * styles them. Selecting a tab moves the pager, relabels the button and rebuilds the options menu,
 * so onCreateOptionsMenu shows only the type item that matches the current page.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.helper.FarmUtils;

import pager.TransactionsPagerAdapter;

public class TransactionsListActivity extends PasscodeActivity {

    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.fab_new)
    ExtendedFloatingActionButton fabNew;

    /**
     * Icon resource ids given to setIcon, by tab index: entry 0 for the first tab, entry 1 for the
     * second.
     */
    private int[] tabTitles = {2131230930, 2131230921};

    private void onNewClick(View view) {

        Intent intent;
        // Only position 0 means income; every other position starts an expense.
        if (tabLayout.getSelectedTabPosition() == 0) {

            if (WalletApplication.hasPermission(WalletApplication.incomePermissionLabel)) {
                intent = new Intent(this, CreateIncomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // The warning is the not_allowed text with the missing permission's label
                // appended.
                FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.incomePermissionLabel);
            }


        } else {

            if (WalletApplication.hasPermission(WalletApplication.expensesPermissionLabel)) {
                intent = new Intent(this, CreateExpenseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.expensesPermissionLabel);
            }

        }

    }

    private void styleTabIndicator() {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.theme_accent));
        // The first colour is for unselected tabs (light gray), the second for the selected tab
        // (white).
        tabLayout.setTabTextColors(
                ContextCompat.getColor(this, R.color.bpLight_gray),
                ContextCompat.getColor(this, R.color.bpWhite));
    }

    /**
     * Relies on the tabs already existing; setupWithViewPager creates them from the pager's pages.
     * SRC_IN tints each icon's drawn pixels white.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabTitles[0]);
        tabLayout.getTabAt(1).setIcon(tabTitles[1]);
        tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.bpWhite), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.bpWhite), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        // Binding must come before any use of viewPager, tabLayout or fabNew.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(2131230902);

        setSupportActionBar(toolbar);

        toolbar.setTitle("Transactions");

        TransactionsPagerAdapter pagerAdapter = new TransactionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // This creates one tab per page of the adapter, so it must run before setupTabIcons.
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();
        styleTabIndicator();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            // Switches the page and the button label to the chosen tab
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    fabNew.setText(getString(R.string.income));
                } else {
                    fabNew.setText(getString(R.string.Expense));
                }
                // The type item shown in the menu follows the page.
                invalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        fabNew.setOnClickListener(this::onNewClick);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transactions_list, menu);
        // Exactly one type item shows: expense on page 1, income on page 0.
        menu.findItem(R.id.expense_type).setVisible(viewPager.getCurrentItem() == 1);
        menu.findItem(R.id.income_type).setVisible(viewPager.getCurrentItem() == 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up button closes the screen with RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
