/*
 * Supplies TransactionListFragment with the expense details: the empty-list text, an
 * ExpenseRecyclerAdapter tied to the host activity, the query that fills it, and the menu items
 * that set the type. Each type choice or search change in the base class reaches fetchRecords
 * again through loadRecords.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.database.Cursor;
import android.view.MenuItem;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;

import enums.ViewGrouping;
import recycler.CursorRecyclerAdapter;

/**
 * Page 1 of the transactions screen: the expenses, newest first. The expense_type menu item filters
 * them by ViewGrouping, and the search box by text.
 */
public class ExpenseListFragment extends TransactionListFragment {

    private final ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();

    public ExpenseListFragment() {
        super(R.string.label_no_expense);
    }

    public static ExpenseListFragment newInstance() {
        return new ExpenseListFragment();
    }

    @Override
    CursorRecyclerAdapter<?> newAdapter() {
        ExpenseRecyclerAdapter expenseRecyclerAdapter = new ExpenseRecyclerAdapter(null);
        // Set after construction, so the fragment must be attached for requireActivity to work;
        // newAdapter is called from onCreateView, when it is.
        expenseRecyclerAdapter.activity = requireActivity();
        return expenseRecyclerAdapter;
    }

    @Override
    Cursor fetchRecords() {
        // Search text wins over type. While filter is set the chosen type is ignored, so with type
        // OTHER and filter "seed" every expense matching "seed" is returned.
        return filter != null
                ? expenseAdapter.fetchByFilter(filter)
                : expenseAdapter.fetchAllRecordsByTypeAndPeriod(type, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The all item passes null, which the base class stores as showing every type.
        if (id == R.id.expense_type_all) {
            return showType(item, null);
        } else if (id == R.id.expense_type_category) {
            return showType(item, ViewGrouping.CATEGORY.name());
        } else if (id == R.id.expense_type_other) {
            return showType(item, ViewGrouping.OTHER.name());
        }
        return super.onOptionsItemSelected(item);
    }
}
