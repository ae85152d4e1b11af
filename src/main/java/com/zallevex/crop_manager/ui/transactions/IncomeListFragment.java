package com.zallevex.crop_manager.ui.transactions;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import enums.HarvestType;

/**
 * Page 0 of the transactions screen: the incomes, newest first. The income_type menu item filters
 * them by type, and the search box by text.
 */
public class IncomeListFragment extends Fragment implements SearchView.OnQueryTextListener {

    private final IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    IncomeRecyclerAdapter adapter;

    /**
     * The HarvestType name shown, or null for all types.
     */
    String type;
    /**
     * The search text, or null when the search box is empty.
     */
    String filter;

    public static IncomeListFragment newInstance() {
        return new IncomeListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transactions_list, container, false);
        EmptyRecyclerView recyclerView = view.findViewById(R.id.item_recycler_view);
        TextView emptyView = view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.label_no_income);

        adapter = new IncomeRecyclerAdapter(null);
        adapter.activity = requireActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecords();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.changeCursor(null);
    }

    void loadRecords() {
        Cursor cursor = filter != null
                ? incomeAdapter.fetchByFilter(filter)
                : incomeAdapter.fetchAllRecordsByTypeAndPeriod(type, null, null);
        adapter.changeCursor(cursor);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.setup_actions, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.income_type_all) {
            type = null;
        } else if (id == R.id.income_type_category) {
            type = HarvestType.CATEGORY.name();
        } else if (id == R.id.income_type_harvest) {
            type = HarvestType.HARVEST.name();
        } else if (id == R.id.income_type_other) {
            type = HarvestType.OTHER.name();
        } else {
            return super.onOptionsItemSelected(item);
        }
        item.setChecked(true);
        loadRecords();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filter = TextUtils.isEmpty(newText) ? null : newText;
        loadRecords();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }
}
