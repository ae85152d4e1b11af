/*
 * Income counterpart of the expense page. It supplies TransactionListFragment with the no-income
 * text, an IncomeRecyclerAdapter bound to the host activity, the income query and four income_type
 * menu items. The base class calls newAdapter from onCreateView, and fetchRecords on resume, on a
 * type choice and on each search change.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.database.Cursor;
import android.view.MenuItem;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;

import enums.HarvestType;
import recycler.CursorRecyclerAdapter;

/**
 * Page 0 of the transactions screen: the incomes, newest first. The income_type menu item filters
 * them by HarvestType, and the search box by text.
 */
public class IncomeListFragment extends TransactionListFragment {

    /**
     * Obtained once per fragment from getInstance and used only in fetchRecords.
     */
    private final IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();

    public IncomeListFragment() {
        super(R.string.label_no_income);
    }

    public static IncomeListFragment newInstance() {
        return new IncomeListFragment();
    }

    @Override
    CursorRecyclerAdapter<?> newAdapter() {
        IncomeRecyclerAdapter incomeRecyclerAdapter = new IncomeRecyclerAdapter(null);
        // requireActivity needs the fragment attached, which holds here because the base class
        // calls newAdapter from onCreateView.
        incomeRecyclerAdapter.activity = requireActivity();
        return incomeRecyclerAdapter;
    }

    @Override
    Cursor fetchRecords() {
        // With no search text, the rows are chosen by type, which is either null (the all item) or
        // a HarvestType name. Both period arguments are always null here.
        return filter != null
                ? incomeAdapter.fetchByFilter(filter)
                : incomeAdapter.fetchAllRecordsByTypeAndPeriod(type, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Item ids map to HarvestType names; for example, income_type_harvest stores "HARVEST" in
        // type. Any other item goes on to the base class.
        if (id == R.id.income_type_all) {
            return showType(item, null);
        } else if (id == R.id.income_type_category) {
            return showType(item, HarvestType.CATEGORY.name());
        } else if (id == R.id.income_type_harvest) {
            return showType(item, HarvestType.HARVEST.name());
        } else if (id == R.id.income_type_other) {
            return showType(item, HarvestType.OTHER.name());
        }
        return super.onOptionsItemSelected(item);
    }
}
