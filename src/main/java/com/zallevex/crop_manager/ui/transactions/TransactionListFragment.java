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
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import recycler.CursorRecyclerAdapter;

/**
 * A page of the transactions screen: one table's records, newest first. The page's type menu item
 * filters them by type, and the search box by text.
 */
abstract class TransactionListFragment extends Fragment implements SearchView.OnQueryTextListener {

    private final int emptyTextId;
    CursorRecyclerAdapter<?> adapter;

    /**
     * The type name shown, or null for all types.
     */
    String type;
    /**
     * The search text, or null when the search box is empty.
     */
    String filter;

    TransactionListFragment(int emptyTextId) {
        this.emptyTextId = emptyTextId;
    }

    /** A new recycler adapter for this page's cards. */
    abstract CursorRecyclerAdapter<?> newAdapter();

    /** The records matching the search text when there is one, else those of the type shown. */
    abstract Cursor fetchRecords();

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
        emptyView.setText(emptyTextId);

        adapter = newAdapter();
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
        adapter.changeCursor(fetchRecords());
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

    /**
     * Shows the records of the type (null for all types) that the checked menu item picks.
     */
    boolean showType(MenuItem item, String type) {
        this.type = type;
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
