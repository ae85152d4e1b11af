/*
 * Lists expense categories sorted by name, lets the user create new ones and filters the list
 * through the search view. onResume builds a new recycler adapter over a cursor of all categories,
 * sorted case-insensitively, and closes the previous cursor. Typing in the search view stores the
 * query and restarts loader 0; its ExpenseCategoryLoader runs the filtered query in the
 * background, and onLoadFinished swaps the result into the current adapter. The floating button
 * opens a dialog that inserts a category with a newly generated uid and then calls onResume to
 * rebuild the list.
 */
package com.zallevex.crop_manager.ui.actions.expense_categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import model.AppInfo;

import model.ExpenseCategoryModel;

import app.helper.FarmUtils;

public class ExpenseCategoryListActivity extends PasscodeActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {

    /**
     * Replaced on every onResume; the loader callbacks act on whichever instance is current.
     */
    public ExpenseCategoriesRecyclerAdapter adapter;

    ExpenseCategoryAdapter categoryAdapter = ExpenseCategoryAdapter.getInstance();

    // Member variables for the adapter and RecyclerView
    @BindView(R.id.name_recycler_view)
    EmptyRecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    TextView mEmptyTextView;

    @BindView(R.id.fab_create_expense_name)
    ExtendedFloatingActionButton floatingActionButton;

    /**
     * Current search text, or null when no filter applies; empty text is stored as null.
     */
    private String searchQuery;
    private SearchView searchView;
    /**
     * Cursor held by the current adapter, kept so that the next onResume can close it after the
     * new adapter is in place.
     */
    private Cursor resumeCursor;

    private void onAddClick(View view) {
        showCreateDialog();
    }

    /**
     * Creates a category from the dialog text. Blank input only shows a warning; otherwise a model
     * with a new uid is inserted. In both cases the dialog is dismissed and onResume reloads the
     * list.
     */
    private void createCategory(EditText _category_name, DialogInterface dialog_add, int id) {
        String category_name = _category_name.getText().toString();
        if (FarmUtils.isBlank(category_name)) {
            FarmUtils.showWarningToast("No name given. Category not created!");
        } else {
            ExpenseCategoryModel categoryModel = new ExpenseCategoryModel();
            categoryModel.setName(category_name);
            categoryModel.setUid(AppInfo.generateUid());
            categoryAdapter.addRecord(categoryModel, DatabaseAdapter.UpdateMethod.insert);
            FarmUtils.showSuccessToast("Category successfully created!");
        }
        dialog_add.dismiss();
        onResume();
    }

    private static void cancelCreateDialog(DialogInterface dialog_add, int id) {
        dialog_add.cancel();
    }

    /**
     * Runs from the show listener, because the dialog's buttons exist only once it is shown. Only
     * the cancel button gets the 20 pixel side margins.
     */
    private void styleCreateDialog(DialogInterface dialogInterface) {
        AlertDialog d = (AlertDialog) dialogInterface;
        Button cancelAddButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelAddButton.setBackgroundColor(getResources().getColor(R.color.theme_accent));
        cancelAddButton.setTextColor(getResources().getColor(R.color.bpWhite));

        Button confirmAddButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmAddButton.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        confirmAddButton.setTextColor(getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams buttonLayoutParameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonLayoutParameters.setMargins(20, 0, 20, 0);
        cancelAddButton.setLayoutParams(buttonLayoutParameters);
    }

    /**
     * Builds the creation dialog in code: a vertical layout with one empty text field and 30 pixel
     * margins. The field is final so the positive-button lambda can read it.
     */
    private void showCreateDialog() {

        android.app.AlertDialog.Builder createDialog = new AlertDialog.Builder(this);
        LinearLayout createDialogView = new LinearLayout(this);
        createDialogView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textViewLayoutParams.setMargins(30, 30, 30, 30);

        final EditText _category_name = new EditText(this);
        _category_name.setLayoutParams(textViewLayoutParams);
        _category_name.setHint("Enter name ...");
        createDialogView.addView(_category_name);

        createDialog.setView(createDialogView);
        createDialog.setTitle(this.getString(R.string.category_name));
        createDialog.setCancelable(true);
        createDialog.setPositiveButton(
                R.string.confirm_add,
                (dialog, id) -> createCategory(_category_name, dialog, id));
        createDialog.setNegativeButton(
                R.string.cancel_add,
                (dialog, id) -> cancelCreateDialog(dialog, id)
        );

        AlertDialog dialog = createDialog.create();
        dialog.setOnShowListener(dialogInterface -> styleCreateDialog(dialogInterface));
        dialog.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (searchQuery != null) {
            return new ExpenseCategoryLoader(this, searchQuery);
        } else {
            return new ExpenseCategoryLoader(this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the loader's cursor from the adapter when the loader is reset.
        adapter.swapCursor(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onClose() {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_categories_list);
        // Fields annotated with BindView are filled here, after setContentView; before this call
        // they are null.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_expense_categories));
        setSupportActionBar(toolbar);

        // Display the Up button / back arrow.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(2131230902);

        floatingActionButton.setOnClickListener(this::onAddClick);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setup_actions, menu);
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);

        searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                // The Up arrow reports RESULT_CANCELED to any caller and closes the screen.
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        String query = !TextUtils.isEmpty(s) ? s : null;
        if (this.searchQuery == null && query == null) {
            return true;
        }

        if (this.searchQuery != null && this.searchQuery.equals(query)) {
            return true;
        }
        this.searchQuery = query;

        // restartLoader with id 0 drops any running load and calls onCreateLoader again, which
        // reads the updated searchQuery.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Empty view config
        mEmptyTextView.setText(getResources().getString(R.string.label_no_sub_categories));

        Cursor previousCursor = resumeCursor;
        Cursor cursor = categoryAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
        resumeCursor = cursor;

        adapter = new ExpenseCategoriesRecyclerAdapter(cursor);
        adapter.activity = this;
        // Link the adapter to the RecyclerView
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The old cursor is closed only after the new adapter is attached, so the list never binds
        // from a closed cursor.
        if (previousCursor != null) {
            previousCursor.close();
        }
        // Reapply an active search filter to the rebuilt list.
        if (searchQuery != null) {
            // Without this restart, a resume while a search is active would show the unfiltered
            // list from fetchAllRecords.
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Background loader for the category list. A filter builds the condition name LIKE '%text%'
     * AND uid <> 'default', doubling single quotes so they stay inside the SQL literal; for
     * example, O'Neil becomes '%O''Neil%'. Without a filter it returns all categories sorted by
     * name, ignoring case.
     */
    private static final class ExpenseCategoryLoader extends DatabaseCursorLoader {
        private String filter;

        public ExpenseCategoryLoader(Context context) {
            super(context);
        }

        public ExpenseCategoryLoader(Context context, String filter) {
            super(context);
            this.filter = filter;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor;
            ExpenseCategoryAdapter categoryAdapter = ExpenseCategoryAdapter.getInstance();
            // Sets the inherited mDatabaseAdapter field to the category adapter before the query
            // runs.
            mDatabaseAdapter = categoryAdapter;
            if (filter != null) {
                cursor = categoryAdapter
                        .fetchAllRecords("name LIKE '%" + filter.replaceAll("'", "''")
                                        + "%' AND uid <> 'default'",
                                null,
                                null);
            } else {
                cursor = categoryAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
            }
            // Only a non-null cursor is passed to registerContentObserver; a null result is
            // returned as it is.
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }
}
