/*
 * Lists reminders from a database cursor, newest created first, with an empty-state view and a
 * floating button whose clicks go to AddReminderClickListener. A toolbar SearchView filters the
 * list. Each change of text swaps the adapter's cursor for a filtered query, or for the full list
 * when the text is cleared, and remembers the filter in query so onResume reloads through it. The
 * layout and title reach BaseDrawerActivity through its two resource overrides. The bound views
 * must be ready once super.onCreate returns, since onCreate uses them right after.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.ReminderAdapter;
import com.zallevex.crop_manager.ui.common.BaseDrawerActivity;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ReminderListActivity extends BaseDrawerActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {


    public ReminderRecyclerAdapter recyclerAdapter;
    ReminderAdapter reminderAdapter = ReminderAdapter.getInstance();

    private SearchView searchView;
    /**
     * Current filter text, or null for no filter; empty text is stored as null.
     */
    private String query;

    @BindView(R.id.name_recycler_view)
    EmptyRecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    TextView mEmptyTextView;

    @BindView(R.id.fab_create_expense_name)
    FloatingActionButton floatingActionButton;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_reminders_list;
    }

    @Override
    public int getToolbarTitleRes() {
        return R.string.nav_menu_reminders;
    }

    @Override
    public boolean onClose() {
        // Clearing the text goes through onQueryTextChange, which reloads the full list; returning
        // true keeps SearchView's own close handling from running.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Cursor cursor = reminderAdapter.fetchAllRecords("created_at DESC");
        recyclerAdapter = new ReminderRecyclerAdapter(cursor);
        // The adapter gets its activity through a field after construction.
        recyclerAdapter.activity = this;
        mRecyclerView.setAdapter(recyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setEmptyView(mEmptyTextView);

        floatingActionButton.setOnClickListener(new AddReminderClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_actions, menu);

        Context context = WalletApplication.getAppContext();

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Without an action view the search is left unwired and searchView stays null.
        if (searchView == null) return true;

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        else {
            // Items other than home are reported as not handled and are not passed to the
            // superclass.
            return false;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String queryString = TextUtils.isEmpty(newText) ? null : newText;

        // The labelled block lets break skip the reload when nothing changed: both values are
        // null, or the new text equals the current filter. Clearing a filter of "ri" gives
        // queryString null, which differs, so query becomes null and the full list is fetched.
        text:
        {
            if (this.query != null || queryString != null) {
                if (this.query != null && this.query.equals(queryString)) break text;
                this.query = queryString;
                recyclerAdapter.changeCursor(null);
                // The filter binds the text as a parameter, so a quote is passed on as typed.
                Cursor cursor = (this.query != null) ? reminderAdapter.fetchRemindersFilter(this.query) : reminderAdapter.fetchAllRecords("created_at DESC");
                recyclerAdapter.changeCursor(cursor);
                recyclerAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, since the list already follows every keystroke.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume so that reminders saved elsewhere appear, through
        // the active search filter if there is one.
        recyclerAdapter.changeCursor(null);

        Cursor cursor = (this.query != null) ? reminderAdapter.fetchRemindersFilter(this.query) : reminderAdapter.fetchAllRecords("created_at DESC");
        recyclerAdapter.changeCursor(cursor);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws from the current cursor without a new query; onResume does the reload.
        recyclerAdapter.notifyDataSetChanged();
    }
}
