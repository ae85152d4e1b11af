/*
 * Shows the fields in a cursor-backed list, filtered by the text typed into the toolbar search
 * box. Each resume and each change of search text restarts loader 0. On a background thread that
 * loader's FieldLoader queries FieldAdapter, using the searchQuery captured when the loader was
 * created. The resulting cursor is swapped into FieldRecyclerAdapter, whose rows open
 * ShowFieldActivity with the field's uid.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.DatabaseCursorLoader;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import app.helper.FarmUtils;
import model.FieldModel;
import recycler.CursorRecyclerAdapter;

/**
 * Lists the fields, sorted by name, with a search box in the toolbar. A row opens
 * ShowFieldActivity and the button opens CreateFieldActivity.
 */
public class FieldListActivity extends PasscodeActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    /**
     * Null shows every field; otherwise FieldAdapter.fetchByFilter matches it.
     */
    String searchQuery;
    /**
     * Created with no cursor, so it holds no rows until onLoadFinished swaps one in.
     */
    FieldRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_field_list);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        EmptyRecyclerView recyclerView = findViewById(R.id.item_recycler_view);
        adapter = new FieldRecyclerAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));

        findViewById(R.id.fab_new).setOnClickListener(v ->
                startActivity(new Intent(this, CreateFieldActivity.class)));
    }

    /**
     * Uses the same loader id 0 as onQueryTextChange, so both paths replace one loader instead of
     * running two.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Fields may have been added, edited or deleted on the screens this one opens.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.field_list, menu);
        // getActionView returns null when the menu item defines no action view; search is then
        // simply not wired.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen with RESULT_CANCELED instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty box maps to null so that clearing the search lists every field again; for
        // example, backspacing "a" to "" sets searchQuery back to null.
        String query = TextUtils.isEmpty(newText) ? null : newText;
        // TextUtils.equals accepts nulls, so an unchanged query (such as a second empty string
        // while searchQuery is already null) skips the reload.
        if (TextUtils.equals(query, searchQuery)) {
            return true;
        }
        searchQuery = query;
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Results already follow each keystroke; returning true stops the SearchView from running
        // its default submit action.
        return true;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query is captured when the loader is created, so a later change to searchQuery only
        // takes effect after a restart.
        return new FieldLoader(this, searchQuery);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the cursor when the loader is reset, so the adapter stops reading from it.
        adapter.swapCursor(null);
    }

    private void openField(String uid) {
        Intent intent = new Intent(this, ShowFieldActivity.class);
        intent.putExtra("fieldUid", uid);
        startActivity(intent);
    }

    /**
     * Every field but the 'default' one, or those matching the search text.
     */
    private static final class FieldLoader extends DatabaseCursorLoader {
        private final String searchQuery;

        FieldLoader(Context context, String searchQuery) {
            super(context);
            this.searchQuery = searchQuery;
        }

        @Override
        public Cursor loadInBackground() {
            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            mDatabaseAdapter = fieldAdapter;
            // A null query lists all records ordered case-insensitively by name, so "apple" sorts
            // before "Barley"; any other text goes through fetchByFilter.
            Cursor cursor = searchQuery == null
                    ? fieldAdapter.fetchAllRecords("name COLLATE NOCASE ASC")
                    : fieldAdapter.fetchByFilter(searchQuery);
            // The observer is attached only to a real cursor; a null result is passed on
            // unchanged.
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }

    /**
     * Field cards built straight from the list cursor's columns.
     */
    class FieldRecyclerAdapter extends CursorRecyclerAdapter<FieldRecyclerAdapter.ItemViewHolder> {

        FieldRecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_field, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
            // Turns the cursor's current row into a FieldModel, then renders its stored codes as
            // text through FarmUtils.
            FieldModel field = FieldAdapter.getInstance().buildModelInstance(cursor);
            holder.name.setText(field.getName());
            holder.fieldType.setText(FarmUtils.parseSpaceType(field.getType()).toString());
            holder.lightProfile.setText(FarmUtils.parseSunExposure(field.getLightProfile()).toString());
            holder.status.setText(FarmUtils.parseFieldStatus(field.getStatus()).toString());
            holder.size.setText(FarmUtils.formatFloat(field.getSize()));
            // The uid is copied into a local so the listener keeps this row's uid after the shared
            // cursor moves to another row.
            String uid = field.getUid();
            holder.itemView.setOnClickListener(v -> openField(uid));
        }

        /**
         * Looks up the five text views once per inflated card, so binding a row needs no
         * findViewById calls.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView fieldType;
            final TextView lightProfile;
            final TextView status;
            final TextView size;

            ItemViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                fieldType = itemView.findViewById(R.id.field_type);
                lightProfile = itemView.findViewById(R.id.light_profile);
                status = itemView.findViewById(R.id.status);
                size = itemView.findViewById(R.id.size);
            }
        }
    }
}
