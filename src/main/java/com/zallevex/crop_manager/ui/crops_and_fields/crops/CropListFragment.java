/*
 * Shows the crop list in a RecyclerView fed by a Loader, filters it from the toolbar search view,
 * and exports PDF reports of all crops or of one crop. The fragment handles its own loader,
 * query-text and close callbacks, and each query change or lifecycle restart reruns loader 0. That
 * loader's CropLoader builds the cursor in the background, and the result is swapped into
 * RecyclerAdapter. Each row re-reads its crop by uid, and its popup menu sets the shared
 * selectedCrop, which later decides whether exportPdf, exportReport and the permission callback
 * print the single-crop report or the list report. Deleting removes a crop's plantings and
 * varieties before the crop itself.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.DatabaseCursorLoader;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.activities.plantings.CreatePlantingActivity;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import app.helper.FarmUtils;
import app.report.PdfReportBuilder;
import recycler.CursorRecyclerAdapter;
import model.Crop;

import java.util.LinkedHashMap;
import java.util.Map;

public class CropListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    /**
     * Data adapters shared by the report builders, the delete path and the row binding;
     * RecyclerAdapter obtains its own planting and variety references the same way.
     */
    CropAdapter cropAdapter = CropAdapter.getInstance();
    CropVarietyAdapter varietyAdapter = CropVarietyAdapter.getInstance();
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    /**
     * Created in onViewCreated; onLoadFinished and onLoaderReset swap cursors into it, and
     * onDestroy releases its cursor.
     */
    RecyclerAdapter adapter;
    /**
     * Set from requireActivity() in onCreate; buildDetailsMap reads its label strings through it.
     */
    public Activity activity;
    private SearchView searchView;
    /**
     * Current filter text, null when the search box is empty; onQueryTextChange keeps it
     * normalized that way, and onCreateLoader passes it to CropLoader only when it is non-null.
     */
    private String searchQuery;
    /**
     * Overwritten by onBindViewHolder with the uid of whichever row was bound last.
     */
    String selectedCropUid;
    /*
     * Crop chosen from an item's options menu
     * */
    public Crop selectedCrop = null;

    /**
     * Replaced by a new builder on every print, so each report starts from a fresh document.
     */
    private PdfReportBuilder pdfReport;

    /**
     * Returns true only when neither the write nor the read storage permission is granted. If
     * either one is granted the result is false, and exportPdf then prints straight away instead
     * of going through exportReport.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds and opens the single-crop report for selectedCrop, which must be non-null because its
     * name, details and uid are read without checks. Farm name and location come from the default
     * shared preferences and fall back to a reminder text when unset.
     */
    private void printFullReport() {

        FarmUtils.showToast("Generating report ....");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String farm = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String location = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        //  Create PDF report ---------------------------------------------------------------------

        //  define the document
        pdfReport = new PdfReportBuilder(requireContext());
        pdfReport.reportReady = true;
        pdfReport.startDocument();

        //  add logo
        pdfReport.addLogo();

        //  set document details
        String owner = "My Crop Manager";
        String reportTitle = "Crop Report";
        pdfReport.setMetadata(reportTitle, reportTitle, owner);

        //  add a title
        String footer = FarmUtils.currentDateTimeString();
        // The title holds farm and location on two lines, the subtitle names the crop, and the
        // footer text is the current date and time.
        pdfReport.addTitle(farm + "\n" + location, reportTitle + " \n Crop: " + selectedCrop.getName(), footer);

        //  build data
        String[] row1 = new String[]{"Details", ""};
        // The map keeps insertion order, so the table rows come out as name, harvest unit, notes.
        Map<String, String> details = buildDetailsMap(selectedCrop);
        pdfReport.createKeyValueTable(row1, details);

        //  get crop varieties and build the variety table
        String[] header1 = {"Name", "Light Profile", "Field Type", "Days To Maturity", "Harvest Window", "Notes"};
        // Varieties and, further down, plantings are fetched by the crop's uid, not its row id.
        Cursor cropVarietiesCursor = varietyAdapter.getAllByCrop(selectedCrop.getUid());
        pdfReport.createVarietyTable(header1, cropVarietiesCursor);

        pdfReport.finishDocument();
        //--------------------------------------------------------------------------------

        //  get crop plantings
        String[] header3 = {"Date", "Variety", "Field", "Distance", "Quantity Planted", "Estimated Yield", "First Harvest", "Notes"};
        Cursor cropPlantingCursor = plantingAdapter.getAllByCrop(selectedCrop.getUid());
        pdfReport.createPlantingTable(header3, cropPlantingCursor);

        //  add a footer
        pdfReport.addFooter();

        //  close the document
        pdfReport.closeDocument();

        //------------------------------------------------------------------------



        //  reset the selected crop
        selectedCrop = null;

        //  open the report
        pdfReport.openReport(requireActivity());

    }

    /**
     * Builds and opens the report listing every crop, or only the crops matching the current
     * search. It uses the same preference fallbacks and layout steps as printFullReport, but with
     * a single crop table and no variety or planting tables.
     */
    private void printCropsReport() {

        FarmUtils.showToast("Generating report ....");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String farm = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String location = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        //  Create PDF report ---------------------------------------------------------------------

        //  define the document
        pdfReport = new PdfReportBuilder(requireContext());
        pdfReport.startDocument();

        //  add logo
        pdfReport.addLogo();

        //  set document details
        String owner = "My Crop Manager";
        String reportTitle = "Crops";
        pdfReport.setMetadata(reportTitle, reportTitle, owner);

        //  add a title
        String footer = FarmUtils.currentDateTimeString();
        pdfReport.addTitle(farm + "\n" + location, reportTitle + " \n", footer);

        //  build data
        String[] header1 = new String[]{"Name", "Harvest Unit", "Varieties", "Current Plantings", "Notes"};
        // buildCropCursor applies the current search text, so a filtered list prints only its
        // matches.
        Cursor cropCursor = buildCropCursor();
        pdfReport.createCropTable(header1, cropCursor);

        //  add a footer
        pdfReport.addFooter();

        //  close the document
        pdfReport.closeDocument();

        //------------------------------------------------------------------------

        //  open the report
        pdfReport.openReport(requireActivity());

    }

    /**
     * When the activity was started with ACTION_INSERT_OR_EDIT, the caller gets RESULT_OK and the
     * activity closes. Otherwise the activity closes as well, as FieldListActivity does on up.
     */
    private void navigateBack() {
        // The launching intent's action decides the branch; a null action takes the plain finish
        // path. Both branches close the activity, and only the insert-or-edit case also returns
        // RESULT_OK.
        String appAction = requireActivity().getIntent().getAction();
        if (appAction != null && appAction.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Builds the key/value rows of the details table, with labels taken from string resources. The
     * "" + prefix turns a null value into the text "null" instead of failing, so a crop with no
     * notes prints "null".
     */
    private Map<String, String> buildDetailsMap(Crop crop) {

        Map<String, String> details = new LinkedHashMap<>();

        details.put(activity.getString(R.string.label_name), "" + crop.getName());
        details.put(activity.getString(R.string.label_harvest_unit), "" + FarmUtils.parseQuantityUnit(crop.getHarvestUnit()).toString());
        details.put(activity.getString(R.string.card_notes), "" + crop.getNotes());

        return details;
    }

    /**
     * Returns all crops ordered by name, ignoring case, when the search is blank. Otherwise it
     * builds a LIKE filter that also excludes uid 'default', doubling single quotes for SQL: the
     * search Bull's becomes name LIKE '%Bull''s%' AND uid <> 'default'.
     */
    private Cursor buildCropCursor() {

        Cursor cropCursor;

        if (FarmUtils.isBlank(searchQuery)) {
            cropCursor = cropAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
        } else {
            String whereClause = "name LIKE '%" + searchQuery.replaceAll("'", "''") + "%' AND "
                    + "uid <> 'default'";
            cropCursor = cropAdapter.fetchAllRecords(whereClause, null, "name");
        }

        return cropCursor;
    }

    /**
     * Positive-button handler of the rationale dialog. It requests both storage permissions with
     * request code 200, the code onRequestPermissionsResult checks for.
     */
    private void onPermissionDialogConfirmed(DialogInterface dialog, int which) {
        String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        int REQUEST_EXTERNAL_STORAGE = 200;
        ActivityCompat.requestPermissions(
                requireActivity(),
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static CropListFragment newInstance() {
        return new CropListFragment();
    }

    /*
     * If storage permission granted export reports
     * */
    private void exportReport() {

        // From API 33 (TIRAMISU) no storage permission is requested, and selectedCrop alone picks
        // the report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//  no storage permission needed

            if (selectedCrop == null) {
                printCropsReport();
            } else {
                printFullReport();
            }

        } else {

            //  check if we have write permissions else ask for permission
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

                    ||

                    ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {

                // Reached when either storage permission is granted; one of the two is enough
                // here.
                if (selectedCrop == null) {
                    printCropsReport();
                } else {
                    printFullReport();
                }

            } else {

                // Must match the code checked in onRequestPermissionsResult and used in
                // onPermissionDialogConfirmed.
                int REQUEST_EXTERNAL_STORAGE = 200;
                // The rationale dialog appears only when the system asks for a rationale for both
                // permissions; otherwise both are requested directly. Nothing is printed on this
                // path, and printing is left to onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.permission_necessary));
                    builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                    // There is no negative button; the dialog is cancelable, and dismissing it
                    // requests nothing.
                    builder.setPositiveButton(android.R.string.yes,
                            (dialog, which) ->
                                    onPermissionDialogConfirmed(dialog, which));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Log.e("", "permission denied, show dialog");

                } else {
                    String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(
                            requireActivity(),
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                }
            }

        }

    }

    /*
     * Creates the loader for crop records
     * */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A non-null query selects the filtering constructor; the loader id and args are not used.
        if (searchQuery != null) {
            return new CropLoader(getActivity(), searchQuery);
        }
        return new CropLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data goes away.
        adapter.swapCursor(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result skips the reload; any other result code, such as RESULT_OK,
        // reruns the loader.
        if (resultCode == Activity.RESULT_CANCELED) return;
        // Reload data after a change
        restartLoader();
    }

    /**
     * Clearing with submit set to true sends an empty query through onQueryTextChange, which
     * resets searchQuery to null and reloads the full list. Returning true replaces the search
     * view's default close behaviour.
     */
    @Override
    public boolean onClose() {
        // Clear search
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the host activity before the first load. onStart and onResume restart the
        // loader again, so the list refreshes each time the fragment comes back.
        this.activity = requireActivity();
        restartLoader();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.crop_list, menu);

        // Build search view
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext()
                .getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchAction = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchAction);
        // Without a search view no listeners are set, and the rest of the menu still shows.
        if (searchView == null) return;
        // Search metadata comes from the host activity's component, looked up through the system
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_crop_list, container, false);
        // Fills mRecyclerView and mEmptyTextView through CropListFragment_ViewBinding; the
        // following lines need them set.
        ButterKnife.bind(this, rootView);

        mRecyclerView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setText(R.string.label_no_crops);

        // Two-column grid in landscape, single list otherwise
        LinearLayoutManager layoutManager;
        // GridLayoutManager extends LinearLayoutManager, so one variable serves both layouts.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        mRecyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onViewCreated never ran.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();
        if (action == R.id.print_pdf) {
            // The toolbar prints all crops, whatever a row menu chose before.
            selectedCrop = null;
            exportPdf();
            return true;
        } else if (action == android.R.id.home) {
            navigateBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text counts as no search. Typing "be" after "b" stores "be" and reloads. Clearing
        // a box that was already null does nothing, and retyping the same text does nothing
        // either.
        newText = TextUtils.isEmpty(newText) ? null : newText;
        if (searchQuery == null && newText == null) {
            return true;
        }

        if (searchQuery != null && searchQuery.equals(newText)) {
            return true;
        }

        searchQuery = newText;
        // Restarting loader 0 makes onCreateLoader build a CropLoader with the new query.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since the list already filters on every change; true marks the
        // event handled.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Make sure it's our storage permission request
        if (requestCode == 200) {
            // Printing is allowed only if the request came back with results and every one of them
            // is granted. An empty result counts as denied.
            boolean canPerform = false;

            if (permissions.length > 0 && grantResults.length > 0) {

                canPerform = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        canPerform = false;
                        break;
                    }
                }

            }

            if (canPerform) {

                if (selectedCrop == null) {
                    printCropsReport();
                } else {
                    printFullReport();
                }

            } else {
                // A denial closes the host activity instead of only skipping the report.
                requireActivity().finish();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onCreate and onStart, this reloads the list each time the fragment returns
        // to the foreground, picking up changes made on other screens.
        restartLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
        restartLoader();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set title bar
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // The cast requires the host to be an AppCompatActivity with a support action bar.
        actionBar.setTitle(R.string.title_activity_crop_list);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Required for onCreateOptionsMenu to run, and that method builds the search view.
        this.setHasOptionsMenu(true);
        // Starts with no cursor; rows appear once onLoadFinished swaps in the loader result.
        adapter = new RecyclerAdapter(null);
        mRecyclerView.setAdapter(adapter);
    }

    /*
     * Loader callback
     * */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor takes the new data, and notifyDataSetChanged redraws every row.
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    /*
     * Print crop report
     * */
    public void exportPdf() {

        // The list report needs only the export permission label. The single-crop report also
        // shows the subscription dialog and stops whenever shouldShowAds is true.
        if (selectedCrop == null) {
            if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
                // True only when neither storage permission is granted, so exportReport can ask
                // for them or, on API 33+, print directly. Otherwise printing starts right away.
                if (this.hasStoragePermissions()) {
                    exportReport();
                } else {
                    printCropsReport();
                }
            } else {
                FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
            }
        } else {

            if (WalletApplication.shouldShowAds()) {
                WalletApplication.showSubscriptionDialog(requireContext());
                return;
            }

            if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {

                if (this.hasStoragePermissions()) {
                    exportReport();
                } else {
                    printFullReport();
                }

            } else {
                FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
            }
        }


    }

    public void restartLoader() {
        // Always uses loader id 0 with no args; onCreateLoader reads searchQuery instead.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /*
     * Our custom Loader for querying Crop data
     * */
    private static final class CropLoader extends DatabaseCursorLoader {
        /**
         * Null when the unfiltered constructor is used, which selects the sort branch in
         * loadInBackground.
         */
        private String searchQuery;

        public CropLoader(Context context) {
            super(context);
        }

        public CropLoader(Context context, String searchQuery) {
            super(context);
            this.searchQuery = searchQuery;
        }

        /**
         * Runs on the loader's worker thread; mDatabaseAdapter is set on the base class before the
         * query.
         */
        @Override
        public Cursor loadInBackground() {
            CropAdapter adapter = CropAdapter.getInstance();
            mDatabaseAdapter = adapter;
            Cursor cursor;

            if (searchQuery != null) {
                // Same quote doubling and 'default' exclusion as buildCropCursor, with results
                // sorted by name.
                String whereClause = "name LIKE '%" + searchQuery.replaceAll("'", "''") + "%' AND "
                        + "uid <> 'default'";
                cursor = adapter.fetchAllRecords(whereClause, null, "name");
            } else {
                // Names starting with a digit sort first, by their leading number, and then every
                // name sorts alphabetically ignoring case. For example, "10 Beans", "apple", "2
                // Kale", "Bean" come out as "2 Kale", "10 Beans", "apple", "Bean", because CAST
                // reads 2 and 10 from the prefixes and 0 from the other names.
                String sortOrder =
                        " CASE\n" +
                                "    WHEN name GLOB '[0-9]*' THEN 0\n" +
                                "    ELSE 1\n" +
                                "END, CAST(name AS INTEGER), name COLLATE NOCASE ASC;";
                cursor = adapter.fetchAllRecords(sortOrder);
            }

            // Only a non-null cursor is registered with the base loader.
            if (cursor != null) {
                // ensure the cursor is registered
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }

    /**
     * Binds rows from the loader cursor. Each row reads only the uid from that cursor and fetches
     * everything else by uid.
     */
    class RecyclerAdapter extends CursorRecyclerAdapter<RecyclerAdapter.ItemViewHolder> {
        /**
         * Used in onBindViewHolder for the per-row planting and variety counts.
         */
        PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
        CropVarietyAdapter varietyAdapter = CropVarietyAdapter.getInstance();

        public RecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        /**
         * Crop adapter view holder class
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

            @BindView(R.id.name)
            TextView name;
            @BindView(R.id.varieties)
            TextView varieties;
            @BindView(R.id.plantings)
            TextView plantings;
            @BindView(R.id.harvest_unit)
            TextView harvestUnit;
            @BindView(R.id.options_menu)
            ImageView optionsMenu;


            /**
             * Row id of the bound crop, set in onBindViewHolder. onMenuItemClick loads the crop by
             * it, and confirmDeleteCrop and editCrop map it back to a uid.
             */
            long cropId;

            public ItemViewHolder(View itemView) {
                super(itemView);

                // Fills the @BindView fields through
                // CropListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding before the menu
                // button gets its listener.
                ButterKnife.bind(this, itemView);
                optionsMenu.setOnClickListener(v -> showOptionsMenu(v));
            }

            private void showOptionsMenu(View view) {
                // The popup is anchored to the tapped menu button, and this holder receives its
                // item clicks.
                PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.getMenuInflater().inflate(R.menu.crop_list_context_menu, popupMenu.getMenu());
                popupMenu.show();
            }

            /**
             * React to crop views clicks on context menu
             */
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // selectedCrop is set for every menu choice; the toolbar print clears it.
                selectedCrop = cropAdapter.getRecord(cropId);
                // Every case except default returns true. The show and variety screens receive the
                // crop uid under the key "fieldUid", and the planting screen gets it under
                // "cropUid". The pdf choice calls exportPdf with selectedCrop already set, so it
                // takes the single-crop path.
                switch (item.getItemId()) {
                    case R.id.context_menu_show:
                        Intent intent = new Intent(getActivity(), ShowCropActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("fieldUid", selectedCrop.getUid());
                        startActivity(intent);
                        return true;
                    case R.id.context_menu_edit_income:
                        editCrop(cropId);
                        return true;
                    case R.id.context_menu_variety:
                        Intent createUnitIntent = new Intent(getActivity(), CreateCropVarietyActivity.class);
                        createUnitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        createUnitIntent.putExtra("fieldUid", selectedCrop.getUid());
                        startActivity(createUnitIntent);
                        return true;
                    case R.id.context_menu_planting:
                        Intent plantingIntent = new Intent(getActivity(), CreatePlantingActivity.class);
                        plantingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        plantingIntent.putExtra("cropUid", selectedCrop.getUid());
                        startActivity(plantingIntent);
                        return true;
                    case R.id.context_menu_delete:
                        confirmDeleteCrop(cropId);
                        return true;
                    case R.id.context_menu_pdf:
                        exportPdf();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        }

        /**
         * Show alert dialog to confirm delete crop.
         *
         * @param cropUid uid of the crop to delete
         */
        private void showDeleteConfirmation(final String cropUid) {
            // The delete action receives this context so it can show its toast after the dialog
            // closes.
            final Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_delete_crop));
            builder.setMessage(context.getString(R.string.message_delete_crop));
            builder.setCancelable(true);
            builder.setPositiveButton(
                    R.string.delete,
                    (dialog, which) ->
                            deleteCrop(cropUid, context, dialog, which));

            builder.setNegativeButton(
                    R.string.cancel_add,
                    (dialog, which) -> cancelDialog(dialog, which));

            AlertDialog deleteConfirmationDialog = builder.create();
            // Styling waits for the show listener because the dialog's buttons are only available
            // once it is showing.
            deleteConfirmationDialog.setOnShowListener(dialog ->
                    styleDeleteDialogButtons(context, dialog));
            deleteConfirmationDialog.show();
        }

        /**
         * Delete crop with its plantings and varieties.
         */
        private void deleteCrop(String cropUid, Context context,
                                DialogInterface dialog, int which) {
            //  delete crop plantings first
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
            // Plantings are deleted one by one by uid, and then deleteAllForCrop runs for the same
            // crop. Varieties go next and the crop row last, so children are removed before the
            // crop itself.
            Cursor plantingsCursor = plantingAdapter.getAllByCrop(cropUid);
            while (plantingsCursor.moveToNext()) {
                String plantingUid = plantingsCursor.getString(
                        plantingsCursor.getColumnIndexOrThrow("uid"));
                plantingAdapter.deleteRecord(plantingUid);
            }
            // The cursor is closed before the remaining deletes run.
            FarmUtils.closeCursor(plantingsCursor);

            plantingAdapter.deleteAllForCrop(cropUid);

            //  delete varieties of the crop
            CropVarietyAdapter.getInstance().deleteForCrop(cropUid);

            //  now delete the crop
            cropAdapter.deleteRecord(cropUid);
            dialog.dismiss();

            FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));

            //  Reload UI after deleting an item
            restartLoader();
        }

        /**
         * Dismiss dialog. Called from alert dialog delete option when a user
         * cancels delete crop.
         */
        private static void cancelDialog(DialogInterface dialog, int which) {
            // cancel() also fires any cancel listener, and none is set on this dialog.
            dialog.cancel();
        }

        /**
         * Change style for the dialog buttons
         */
        private static void styleDeleteDialogButtons(final Context context,
                                                     DialogInterface dialogInterface) {
            // The cast holds because this listener is only attached to the AlertDialog built in
            // showDeleteConfirmation.
            AlertDialog dialog = (AlertDialog) dialogInterface;
            Button cancelButton;
            Button deleteButton;

            cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            deleteButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            cancelButton.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
            deleteButton.setBackgroundColor(context.getResources().getColor(R.color.account_red));

            cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
            deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

            // Margins are in pixels, 20 on the left and 20 on the right, and only the cancel
            // button gets them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 20, 0);

            cancelButton.setLayoutParams(params);
        }

        /**
         * Ask to delete the crop, unless the crop may no longer be deleted.
         *
         * @param cropId crop id
         */
        private void confirmDeleteCrop(long cropId) {
            // The row id is mapped to a uid and the crop is looked up; a null cursor means there
            // is no such crop, and nothing happens.
            String cropUid = cropAdapter.getUID(cropId);
            Cursor cursor = cropAdapter.getCrop(cropUid);
            if (cursor != null) {
                // When isNotNew returns true the delete is blocked with a warning; only crops it
                // reports as new reach the confirmation dialog. The cursor is closed on both
                // branches.
                boolean used = cropAdapter.isNotNew(cropUid);
                if (used) {
                    FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
                } else {
                    showDeleteConfirmation(cropUid);
                }
                FarmUtils.closeCursor(cursor);
            }
        }

        /**
         * Edit crop referenced by crop id
         *
         * @param cropId crop id
         */
        public void editCrop(long cropId) {
            // Opens the crop editor, passing the uid under "fieldUid", only when the crop lookup
            // returns a cursor, which is then closed.
            String cropUid = cropAdapter.getUID(cropId);
            Cursor cursor = cropAdapter.getCrop(cropUid);
            if (cursor != null) {
                Intent intent = new Intent(getActivity(), CreateCropActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fieldUid", cropUid);
                startActivity(intent);
                FarmUtils.closeCursor(cursor);
            }
        }

        /**
         * Open crop details view. Triggered by a click on the crop item.
         *
         * @param cropUid crop uid
         */
        private void openCropDetails(String cropUid, View view) {
            // The view argument is not used; the click only carries the uid.
            Intent intent = new Intent(getActivity(), ShowCropActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fieldUid", cropUid);
            startActivity(intent);
        }

        /**
         * Bind view holder for current item
         */
        @Override
        public void onBindViewHolder(final ItemViewHolder holder, Cursor cursor) {
            // Only the uid is read from the loader cursor; the crop is then re-queried by uid.
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            selectedCropUid = uid;

            // Get crop information via uid and populate the view holder
            cursor = cropAdapter.getCrop(uid);
            if (cursor != null) {
                // Counts are shown as plain numbers, so 3 plantings shows "3".
                int plantingCount = plantingAdapter.countByCrop(uid);
                int varietyCount = varietyAdapter.countByCrop(uid);
                holder.plantings.setText("" + plantingCount);
                holder.varieties.setText("" + varietyCount);

                Crop crop = cropAdapter.buildModelInstance(cursor);
                holder.name.setText(crop.getName());
                holder.harvestUnit.setText(FarmUtils.parseQuantityUnit(crop.getHarvestUnit()).toString());

                // Stored for the popup menu, which works by row id.
                holder.cropId = cropAdapter.getID(uid);

                // The lambda captures this row's uid, so a recycled holder gets a fresh listener
                // for its new crop.
                holder.itemView.setOnClickListener(v -> openCropDetails(uid, v));
                // Restores visibility for a holder that an earlier bind hid.
                holder.itemView.setVisibility(View.VISIBLE);

                // always remember to close the cursor
                FarmUtils.closeCursor(cursor);
            } else {
                // A crop that can no longer be found is hidden; the holder's texts are left as
                // they were.
                holder.itemView.setVisibility(View.GONE);
            }
        }

        /**
         * Create view holder
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, since RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_crop, parent, false);
            return new ItemViewHolder(v);
        }
    }
}
