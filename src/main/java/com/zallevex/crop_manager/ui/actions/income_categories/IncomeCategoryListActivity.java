/*
 * Shows the income category list screen on top of PasscodeActivity, with a button that adds a
 * category by name and a search box that filters the list by name. Each onResume builds a new
 * IncomeCategoriesRecyclerAdapter over all categories and hands it this activity; creating a
 * category calls onResume to redraw. Typing in the search view stores the filter in query and
 * restarts loader 0. Its CategoryCursorLoader runs the filtered or unfiltered fetch in the
 * background, and onLoadFinished swaps the result into the current adapter. The query field links
 * the search callbacks, onCreateLoader and onResume.
 */
package com.zallevex.crop_manager.ui.actions.income_categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.DatabaseCursorLoader;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import model.IncomeCategory;

import app.helper.FarmUtils;

public class IncomeCategoryListActivity extends PasscodeActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    @BindView(R.id.name_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    @BindView(R.id.fab_create_expense_name)
    ExtendedFloatingActionButton floatingActionButton;
    IncomeCategoryAdapter categoryAdapter = IncomeCategoryAdapter.getInstance();
    /**
     * Replaced on every onResume; the loader callbacks swap cursors into whichever adapter is
     * current.
     */
    public IncomeCategoriesRecyclerAdapter adapter;
    private SearchView searchView;
    /**
     * Current search filter, null when the search text is empty.
     */
    private String query;
    /**
     * Cursor given to the adapter built by the last onResume, kept so that the next onResume can
     * close it.
     */
    private Cursor resumeCursor;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_categories_list);

        // Binding must happen before the floating button listener below, which uses a bound field.
        ButterKnife.bind(this);
        //set up action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_income_categories));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(2131230902);

        floatingActionButton.setOnClickListener(this::onAddClick);
    }

    private void onAddClick(View view) {
        showCreateDialog();
    }

    //----------START - NEW INCOME CATEGORY------------------
    private void showCreateDialog() {
        final Activity act = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        LinearLayout dialogLayout = new LinearLayout(act);
        dialogLayout.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fieldParams.setMargins(30, 30, 30, 30);


        //name field
        final EditText nameEditText = new EditText(act);
        nameEditText.setLayoutParams(fieldParams);
        nameEditText.setHint("Enter name ...");

        dialogLayout.addView(nameEditText);
        builder.setView(dialogLayout);

        builder.setTitle(act.getString(R.string.title_expense_category_name));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm_add,
                (dialogInterface, i) -> createCategory(nameEditText, dialogInterface, i));

        builder.setNegativeButton(R.string.cancel_add,
                IncomeCategoryListActivity::cancelCreate);

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(this::styleCreateButtons);

        dialog.show();
    }

    /**
     * Adds a category with only its name set, using the insert update method; a blank name only
     * shows a warning. In both cases the dialog is dismissed and onResume rebuilds the list.
     */
    private void createCategory(EditText nameEditText, DialogInterface dialogInterface, int i) {
        String name = nameEditText.getText().toString();
        if (FarmUtils.isBlank(name)) {
            FarmUtils.showWarningToast("No name given. Category not created!");
        } else {
            IncomeCategory category = new IncomeCategory();
            category.setName(name);
            categoryAdapter.addRecord(category, DatabaseAdapter.UpdateMethod.insert);

            FarmUtils.showSuccessToast("Category successfully created!");
        }
        dialogInterface.dismiss();

        //update the list
        this.onResume();

    }

    /**
     * No cancel listener is set on the create dialog, so cancelling only closes it.
     */
    private static void cancelCreate(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Runs on show, when the buttons exist; only the negative button gets 20-pixel side margins.
     */
    private void styleCreateButtons(DialogInterface dialog) {

        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setBackgroundColor(getResources().getColor(R.color.theme_accent));
        button.setTextColor(getResources().getColor(R.color.bpWhite));

        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        positiveButton.setTextColor(getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        button.setLayoutParams(layoutParams);
    }

    //----------END - NEW INCOME CATEGORY----------


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // restartLoader calls this again for every filter change, so each new filter gets a fresh
        // loader carrying it.
        if (query != null) {
            return new CategoryCursorLoader(this, query);
        } else {
            return new CategoryCursorLoader(this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the cursor from the adapter when the loader's data is being released, so rows
        // are no longer read from it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onClose() {
        // Clearing the text with submit true goes through onQueryTextChange, which resets the
        // filter to null and reloads. Returning true tells SearchView that the close was handled.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.setup_actions, menu);

        //search
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // Returning false here means the options menu is not shown.
        if (searchView == null) {
            return false;
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button ends the screen with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed.
        // Update the search filter, and restart the loader to do a new query
        // with this filter.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // nothing to do if the filter has not changed
        if (query == null && newFilter == null) {
            return true;
        }
        if (query != null && query.equals(newFilter)) {
            return true;
        }
        // Empty text is stored as null, so "no filter" has one form. Query null with empty text
        // returns at the first check. Query "co" with text "co" returns at the second. Query "co"
        // with text "cor" stores "cor" and restarts loader 0.
        query = newFilter;
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        //No need to do anything. Everything happens as user types
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        String empty = getResources().getString(R.string.label_no_sub_categories);
        mEmptyTextView.setText(empty);

        // Each resume builds a fresh adapter over all categories, sorted by name ignoring case;
        // an active search filter is then applied again. The activity reference is set before the
        // recycler starts binding rows.
        Cursor previousCursor = resumeCursor;
        Cursor cursor = categoryAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
        resumeCursor = cursor;
        adapter = new IncomeCategoriesRecyclerAdapter(cursor);
        adapter.activity = this;
        mRecyclerView.setAdapter(adapter);
        // The old cursor is closed only after the RecyclerView holds the new adapter, so the
        // adapter still in use never reads a closed cursor.
        if (previousCursor != null) {
            previousCursor.close();
        }
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With an active filter, the loader reloads and onLoadFinished swaps its filtered cursor
        // into the new adapter, replacing the unfiltered one just set.
        if (query != null) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // notifyDataSetChanged makes the recycler bind every row again from the swapped cursor.
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, so it keeps no implicit reference to the activity instance; the filter reaches it
     * only through its constructor.
     */
    private static final class CategoryCursorLoader extends DatabaseCursorLoader {

        /**
         * Null when built with the one-argument constructor, which selects the unfiltered,
         * name-sorted query.
         */
        private String nameFilter;

        public CategoryCursorLoader(Context context) {
            super(context);
        }

        public CategoryCursorLoader(Context context, String namePart) {
            super(context);
            this.nameFilter = namePart;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cur;
            IncomeCategoryAdapter categoryAdapter = IncomeCategoryAdapter.getInstance();
            mDatabaseAdapter = categoryAdapter;

            if (nameFilter != null) {
                // Single quotes are doubled so the text stays inside the SQL string literal:
                // farmer's becomes name LIKE '%farmer''s%'. This filtered query also leaves out
                // rows whose uid is 'default' and passes no sort order.
                String where = "name LIKE '%" + nameFilter.replaceAll("'", "''") + "%' AND uid <> 'default'";
                cur = categoryAdapter.fetchAllRecords(where, null, null);
            } else {
                cur = categoryAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
            }
            // Only a non-null cursor gets a content observer; a null result is returned as is.
            if (cur != null) {
                registerContentObserver(cur);
            }
            return cur;
        }
    }
}
