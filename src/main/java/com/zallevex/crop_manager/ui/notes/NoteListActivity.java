/*
 * Lists notes from TipAdapter in a RecyclerView, newest first by created_at, with a search box
 * that narrows the list and a button that opens CreateNoteActivity. The current search text is
 * kept in query, and onQueryTextChange and onResume both swap the adapter's cursor for the
 * filtered or the full result based on it, so after creating a note the list reloads under the
 * same filter. The list is given mEmptyTextView as its empty view.
 */
package com.zallevex.crop_manager.ui.notes;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.TipAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class NoteListActivity extends PasscodeActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    TipAdapter tipAdapter;
    /**
     * Made in onCreate; its cursor is replaced on each search change and on each resume.
     */
    public NotesRecyclerAdapter adapter;

    @BindView(R.id.fab_new)
    ExtendedFloatingActionButton floatingActionButton;

    @BindView(R.id.name_recycler_view)
    EmptyRecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    TextView mEmptyTextView;

    private SearchView searchView;
    /**
     * Null when no search is active; an empty search string is stored as null, so both mean the
     * full list.
     */
    private String query;

    private void openCreateNote(View view) {
        Intent intent = new Intent(this, CreateNoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onClose() {
        // Clearing the text through setQuery fires onQueryTextChange, which reloads the full list;
        // returning true keeps SearchView from its default close handling.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes_list);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_farm_notes));
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);

        tipAdapter = TipAdapter.getInstance();

        int orientation = StaggeredGridLayoutManager.VERTICAL;
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, orientation);
        staggeredGridLayoutManager.setGapStrategy(2);
        // Set up the RecyclerView data
        Cursor notesCursor = tipAdapter.fetchAllRecords("created_at DESC");
        // clickListener is set to this activity, so row clicks reach it through that field.
        adapter = new NotesRecyclerAdapter(notesCursor);
        adapter.clickListener = this;
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setEmptyView(mEmptyTextView);

        floatingActionButton.setOnClickListener(this::openCreateNote);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_actions, menu);

        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();
        // Without an action view the menu still shows but search stays unwired and searchView
        // remains null.
        if (searchView == null) return true;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Example: typing "rain" then deleting it gives "", stored as null; the old query "rain"
        // differs, so the full list loads again. Sending the same text twice returns early without
        // a new query.
        String searchQuery = TextUtils.isEmpty(query) ? null : query;

        if (this.query == null && searchQuery == null) {
            return true;
        } else if (this.query != null && this.query.equals(searchQuery)) {
            return true;
        }

        this.query = searchQuery;

        // The adapter drops its cursor before the new query runs. The filter takes the text as a
        // bound parameter, so a quote is passed on as typed.
        adapter.swapCursor(null);
        //Swap with cursor list
        Cursor cursor = this.query != null ? tipAdapter.fetchNotesFilter(
                this.query) :
                tipAdapter.fetchAllRecords("created_at DESC");

        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();


        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /*
     * Refreshing the data in case user creates a new entity
     * */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume so notes added or edited elsewhere appear, keeping any active
        // filter.
        adapter.swapCursor(null);
        //Swap with cursor list
        Cursor cursor = this.query != null ? tipAdapter.fetchNotesFilter(
                this.query) :
                tipAdapter.fetchAllRecords("created_at DESC");
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws rows from the current cursor without running a new query.
        adapter.notifyDataSetChanged();
    }
}
