/*
 * Lists harvest records narrowed by a reporting period or a search text, and exports them as a PDF
 * report. The period key groupBy, the custom startDate and endDate, and searchQuery are shared
 * state: menu choices, the range dialog and the search view change them and restart loader 0,
 * whose background loader runs a filter or period query and hands the cursor to the nested
 * adapter. Each bound row looks its harvest up again by uid to fill a card, whose popup menu
 * opens, edits, duplicates or deletes it. Export checks subscription, app and storage permissions,
 * then queries that same state.
 */
package com.zallevex.crop_manager.ui.activities.harvests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentValues;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.activities.plantings.CreatePlantingActivity;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Calendar;
import java.util.Date;

import app.helper.FarmUtils;
import model.Harvest;
import recycler.CursorRecyclerAdapter;
import app.report.PdfReport3;
import enums.PlantingStatus;
import sync.SyncStatus;
import time.DateBuilder;

public class HarvestsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
         SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {

    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    /**
     * Shared singleton used for every synchronous query here: report data, per-row lookups,
     * deletes and uid/id conversions.
     */
    HarvestAdapter harvestAdapter = HarvestAdapter.getInstance();
    private SearchView searchView;
    /**
     * Null means no search. onQueryTextChange stores null rather than an empty string, and
     * onCreateLoader relies on that when it picks the loader constructor.
     */
    private String searchQuery;
    RecyclerAdapter adapter;
    /**
     * Period key, initialised from the app's default records period. Each value handled here is a
     * group_by_* string; any other value is treated like group_by_all, with no date bounds.
     */
    String groupBy = WalletApplication.getDefaultRecordsPeriod();
    /**
     * Used only by group_by_custom. Every menu period choice resets both to null, and
     * onDateRangeSelected fills them as ISO dates.
     */
    String startDate = null, endDate = null;
    private PdfReport3 pdfGenerator;
    /**
     * Overwritten with the uid of whichever row was bound last.
     */
    String selectedUid;

    // True when neither storage permission is granted
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(
                requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(
                        requireContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds and opens the PDF on the calling thread. Farm name and location come from default
     * shared preferences, and fall back to prompts to set them. The cursor is fetched before the
     * subtitle is built, so a custom period without dates has already been switched to the last 7
     * days by then. While a search is active the subtitle is empty, because the rows are search
     * matches rather than a period.
     */
    private void generateReport() {
        FarmUtils.showToast("Generating report ....");
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String exportedFarmName = prefManager.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String exportedFarmLocation = prefManager.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        Cursor harvestsCursor = getHarvestsCursor();
        String subtitle = FarmUtils.isBlank(searchQuery) ? buildReportSubtitle(startDate, endDate) : "";

        // A new report object is made for each export. It is started, filled with logo, metadata,
        // title, table and footer, then closed before openReport shows it from the activity.
        pdfGenerator = new PdfReport3(requireContext());
        pdfGenerator.generate();
        pdfGenerator.addLogo();
        pdfGenerator.setDocumentInfo("Harvest Records", "Harvest Records", "My Crop Manager");
        pdfGenerator.addTitle(exportedFarmName
                        + "\n" + exportedFarmLocation,
                "Harvest Records" + "\n" + subtitle,
                FarmUtils.currentDateTimeString());
        pdfGenerator.addAdapterTable(new String[]{"Date", "Crop", "Variety", "Qty", "Rejected", "Units", "Unit Cost", "Income", "Batch No", "Final?", "Notes"}, harvestsCursor);

        pdfGenerator.addFooter();
        pdfGenerator.closeDocument();
        pdfGenerator.openReport(requireActivity());
    }

    /**
     * When the activity was started with ACTION_INSERT_OR_EDIT, the whole activity finishes with
     * RESULT_OK for its caller; otherwise only this fragment's back stack entry is popped.
     */
    private void goBack(){
        Intent parentIntent = requireActivity().getIntent();
        String action = parentIntent.getAction();

        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }else{
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Turns a period key into a two-element {start, end} array. Custom returns the given dates
     * unchanged, nulls included. Each preset key maps to a fixed code for
     * FarmUtils.dateRangeForPreset; for example, group_by_month passes 1 and group_by_last_month
     * passes 0. Static, so the result depends only on its arguments.
     */
    static String[] getPeriodArgs(String groupBy, String startDate, String endDate) {
        String p1,p2;
        switch (groupBy) {
            case "group_by_custom":
                p1 = startDate;
                p2 = endDate;
                break;
            case "group_by_7_days":
                String[] arr = FarmUtils.dateRangeForPreset(-1);
                p1 = arr[0];
                p2 = arr[1];
                break;
            case "group_by_month":
                String[] arr1 = FarmUtils.dateRangeForPreset(1);
                p1 = arr1[0];
                p2 = arr1[1];
                break;
            case "group_by_last_month":
                String[] arr2 = FarmUtils.dateRangeForPreset(0);
                p1 = arr2[0];
                p2 = arr2[1];
                break;
            case "group_by_3_months":
                String[] arr3 = FarmUtils.dateRangeForPreset(3);
                p1 = arr3[0];
                p2 = arr3[1];
                break;
            case "group_by_6_months":
                String[] arr4 = FarmUtils.dateRangeForPreset(6);
                p1 = arr4[0];
                p2 = arr4[1];
                break;
            case "group_by_12_months":
                String[] arr5 = FarmUtils.dateRangeForPreset(12);
                p1 = arr5[0];
                p2 = arr5[1];
                break;
            case "group_by_current_year":
                String[] arr6 = FarmUtils.dateRangeForPreset(14);
                p1 = arr6[0];
                p2 = arr6[1];
                break;
            case "group_by_last_year":
                String[] arr7 = FarmUtils.dateRangeForPreset(15);
                p1 = arr7[0];
                p2 = arr7[1];
                break;
            case "group_by_last_3_years": {
                String[] arr8 = FarmUtils.dateRangeForPreset(16);
                p1 = arr8[0];
                p2 = arr8[1];
                break;
            }
            case "group_by_last_6_years": {
                String[] arr9 = FarmUtils.dateRangeForPreset(17);
                p1 = arr9[0];
                p2 = arr9[1];
                break;
            }
            // group_by_all and any unknown key land here, giving {null, null}, which the period
            // queries receive as they are.
            default: {
                p1 = null;
                p2 = null;
            }
        }

        return  new String[] {p1, p2};
    }

    /**
     * Dialog button callback; both arguments are ignored. Code 200 must match the case in
     * onRequestPermissionsResult, which generates the report once permission is granted.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which){
        ActivityCompat.requestPermissions(requireActivity(), new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
        }, 200);
    }

    public static HarvestsListFragment newInstance() {
        return new HarvestsListFragment();
    }

    /**
     * Reached from onExportRequested when neither storage permission is held. It generates the
     * report at once on API 33 or higher, or if either permission is held. It shows a rationale
     * dialog only when the system asks for rationale for both permissions, and otherwise requests
     * both directly.
     */
    private void checkStoragePermissionAndExport() {
        // Request code for storage permissions
        int REQUEST_EXTERNAL_STORAGE = 200;
        // Android 13+ (API 33) skips the storage permission check
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || (
          ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            generateReport();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder dialog2 = new AlertDialog.Builder(requireContext());
            dialog2.setCancelable(true);
            dialog2.setTitle(getString(R.string.permission_necessary));
            dialog2.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            // Only a positive button is set, so cancelling the dialog leaves the export undone.
            dialog2.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                requestStoragePermissions(dialog, which);
            });
            dialog2.create().show();
            Log.e("", "permission denied, show dialog");
        } else {
            // Uses 200, the same code as requestStoragePermissions, so either request's result
            // arrives at the same case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * groupBy was already set to group_by_custom when the dialog was opened. Example: a range
     * whose exclusive end is the 11th is stored with endDate on the 10th. Both dates are stored as
     * ISO strings before the loader restarts.
     */
    @Override
    public void onDateRangeSelected(Date start, Date endExclusive) {
        // Convert exclusive end → inclusive end (subtract 1 day)
        Calendar cal = Calendar.getInstance();
        cal.setTime(endExclusive);
        cal.add(Calendar.DATE, -1);

        startDate = FarmUtils.formatIsoDate(start);
        endDate = FarmUtils.formatIsoDate(cal.getTime());

        initLoader();
    }

    /**
     * Period bounds are computed even during a search; the loader ignores them when its filter is
     * non-blank. A non-null searchQuery selects the filtering constructor.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] arr = getPeriodArgs(groupBy, startDate, endDate);
        String p1 = arr[0];
        String p2 = arr[1];
        if (searchQuery != null) {
            return new HarvestCursorLoader(getActivity(), searchQuery, p1, p2);
        } else {
            return new HarvestCursorLoader(getActivity(), p1, p2);
        }
    }

    /**
     * Releases the adapter's reference to the cursor of the loader being reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Synchronous counterpart of the loader, used by the report; the caller receives the cursor.
     * Without a search it queries by period. With a search it uses only the filter and ignores the
     * period.
     */
    public Cursor getHarvestsCursor(){
        Cursor cursor;
        if(FarmUtils.isBlank(searchQuery)) {
            // A custom period missing either date is changed to group_by_7_days in the shared
            // field itself, so later loads, subtitles and menu creation follow that change too.
            if("group_by_custom".equals(groupBy) && (FarmUtils.isBlank(startDate) || FarmUtils.isBlank(endDate))) {
                groupBy = "group_by_7_days";
            }
            String[] arr = getPeriodArgs(groupBy, startDate, endDate);
            String p1 = arr[0];
            String p2 = arr[1];
            cursor = harvestAdapter.fetchAllRecordsByPeriod(p1, p2);
        }  else {
            // fetchByFilter binds the search text as a parameter, quotes and all. The loader does
            // the same.
            cursor = harvestAdapter.fetchByFilter(searchQuery);
        }
        return cursor;
    }

    /**
     * Heading text for the report: the localized title_data format filled with the period's name,
     * then the resolved range in display form on a second line. Only the dates come from the
     * parameters; the period key is read from the groupBy field. group_by_all gets no range line,
     * and an unknown key gives an empty string.
     */
    public String buildReportSubtitle(String startDate, String endDate){
        Context context = requireContext();
        String[] arr = getPeriodArgs(groupBy, startDate, endDate);
        String p1 = arr[0];
        String p2 = arr[1];
        System.out.println("p1: " + p1 + ", p2: " + p2);

        // Null bounds, as with group_by_all, become empty strings instead of reaching the
        // formatter.
        String d1 = p1 == null ? "" : FarmUtils.toDisplayMonthDate(p1);
        String d2 = p2 == null ? "" : FarmUtils.toDisplayMonthDate(p2);

        switch (groupBy) {
            case "group_by_custom":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_custom_date_range)) + "\n(" + d1 + " - " + d2 + ")";
            case "group_by_7_days":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_7_days)) + " \n(" + d1 + " - " + d2 + ")";
            case "group_by_month":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_month)) + " \n(" + d1 + " - " + d2 + ")";
            case "group_by_last_month":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_month)) + " \n(" + d1 + " - " + d2 + ")";
            case "group_by_3_months":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_3_months)) + " \n(" + d1 + " - " + d2 + ")";
            case "group_by_6_months":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_6_months)) + "\n(" + d1 + " - " + d2 + ")";
            case "group_by_12_months":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_12_months)) + "\n(" + d1 + " - " + d2 + ")";
            case "group_by_all":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_all));
            case "group_by_current_year":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_year)) + "\n(" + d1 + " - " + d2 + ")";
            case "group_by_last_year":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_year)) + "\n(" + d1 + " - " + d2 + ")";
            case "group_by_last_3_years":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_3_years)) + "\n(" + d1 + " - " + d2 + ")";
            case "group_by_last_6_years":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_6_years)) + "\n(" + d1 + " - " + d2 + ")";
        }
        return "";
    }

    /**
     * Any result that is not cancelled reloads the list, whatever the request code, so changes
     * made in a started activity appear.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED){
            return;
        }

        initLoader();
    }

    /**
     * Clears any non-empty query and returns true, which tells SearchView to skip its default
     * close handling.
     */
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
        // The first load is requested here, before the view is created.
        initLoader();
    }

    /**
     * Search is wired to the activity's searchable info through the system SearchManager. If the
     * item has no action view, the method returns early: no period item is checked and super is
     * not called.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.harvests_menu, menu);
        SearchManager searchManager =
                (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView == null) {
            return;
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // The menu is inflated fresh from XML, so the checked period item is restored from
        // groupBy.
        checkSelectedGroupMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plantings_list, container, false);
        ButterKnife.bind(this, v);
        // The recycler shows this text view whenever it has no items, here with the no-harvests
        // label.
        mRecyclerView.setEmptyView(mEmptyTextView);

        mEmptyTextView.setText(R.string.label_no_harvests);

        // Landscape uses a two-column grid. GridLayoutManager extends LinearLayoutManager, so
        // either one fits in lm.
        int orientation = getResources().getConfiguration().orientation;
        LinearLayoutManager lm = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                new GridLayoutManager(getActivity(), 2) :
                new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(lm);
        return v;
    }

    /**
     * Stores the picked day in startDate in Date.toString form; endDate and the loader are left as
     * they are.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        startDate = cal.getTime().toString();
    }

    /**
     * Releases the adapter's cursor. The null check covers a fragment destroyed before
     * onViewCreated made the adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.swapCursor(null);
    }

    /**
     * Each period item checks itself, stores its key in groupBy, clears any custom dates and
     * restarts the loader. Unmatched ids also return true, so they are reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            case R.id.print_pdf:
                onExportRequested();
                return true;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupBy = "group_by_custom";
                startDate = null;
                endDate = null;
                // No reload happens here; it happens in onDateRangeSelected once a range is
                // chosen. The picker gets a fixed first bound and, as its second, the time one day
                // after now.
                DateRangePickerDialogFragment rangePickerDialog = DateRangePickerDialogFragment.newInstance(
                        1577826000000L,
                        new DateBuilder().plusDays(
                                1
                        ).toDate().getTime(),
                        this
                );

                rangePickerDialog.show(getParentFragmentManager(), "range_dialog");

                return true;
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupBy = "group_by_7_days";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_month:
                item.setChecked(true);
                groupBy = "group_by_month";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupBy = "group_by_last_month";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupBy = "group_by_3_months";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupBy = "group_by_6_months";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupBy = "group_by_12_months";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_all:
                item.setChecked(true);
                groupBy = "group_by_all";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupBy = "group_by_current_year";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupBy = "group_by_last_year";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupBy = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupBy = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                initLoader();
                return true;
        }

        return true;
    }

    /**
     * Turns empty text into null, then reloads only when the query really changes. Example:
     * clearing the text after searching "corn" turns "" into null, which differs from "corn".
     * searchQuery becomes null and the period query runs again. A second empty change then returns
     * early.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        query = TextUtils.isEmpty(query) ? null : query;
        if (searchQuery == null && query == null) {
            return true;
        }

        if (searchQuery != null && searchQuery.equals(query)) {
            return true;
        }
        searchQuery = query;

        LoaderManager.getInstance(this).restartLoader(0, null, this);

        return true;
    }

    /**
     * Submitting adds nothing, because each change already reloads through onQueryTextChange;
     * returning true marks the event handled.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Code 200 comes from both storage requests. The report is generated only when permissions
        // and results came back and every result is granted. Any other outcome, including empty
        // arrays, finishes the host activity.
        switch (requestCode) {
            case 200:
                if (permissions.length > 0 && grantResults.length > 0) {
                    boolean granted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                    if (granted) {
                        generateReport();
                        return;
                    }
                }
                requireActivity().finish();
                return;
            default:
                // check for other permissions this app might request
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume as well as every start; restartLoader replaces any earlier
        // loader with id 0 each time.
        initLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
        initLoader();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Casts the host to AppCompatActivity and uses its support action bar. The adapter starts
        // with no cursor and gets its data in onLoadFinished.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.harvests);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        adapter = new RecyclerAdapter(null);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Refreshes the whole list after each load.
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gates come in order. A user who should see ads gets the subscription dialog. Otherwise the
     * app must grant the export permission label. hasStoragePermissions is true only when neither
     * storage permission is held, so its negation means at least one is held, and the report is
     * generated directly; otherwise the permission flow decides.
     */
    public void onExportRequested() {
        if (WalletApplication.shouldShowAds()) {
            WalletApplication.showSubscriptionDialog(getActivity());
        } else if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            if(!hasStoragePermissions()){
                generateReport();
            } else {
                checkStoragePermissionAndExport();
            }
        } else {
            FarmUtils.showWarningToast(
                    getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel
            );
        }
    }

    /**
     * Every reload goes through restartLoader with id 0, so the new loader picks up the current
     * groupBy, dates and search text.
     */
    public void initLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Any key not listed, group_by_all included, checks the all-records item. Each id used must
     * exist in harvests_menu, since findItem's result is used directly.
     */
    void checkSelectedGroupMenuItem(Menu menu){
        int id;
        switch (groupBy) {
            case "group_by_custom":
                id = R.id.group_by_custom;
                break;
            case "group_by_7_days":
                id = R.id.group_by_7_days;
                break;
            case "group_by_month":
                id = R.id.group_by_month;
                break;
            case "group_by_last_month":
                id = R.id.group_by_last_month;
                break;
            case "group_by_3_months":
                id = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                id = R.id.group_by_6_months;
                break;
            case "group_by_12_months":
                id = R.id.group_by_12_months;
                break;
            case "group_by_last_year":
                id = R.id.group_by_last_year;
                break;
            case "group_by_current_year":
                id = R.id.group_by_current_year;
                break;
            case "group_by_last_3_years":
                id = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                id = R.id.group_by_last_6_years;
                break;
            default:
                id = R.id.group_by_all;
        }

        menu.findItem(id).setChecked(true);
    }

    /**
     * Binds loader cursor rows to harvest cards and handles each card's actions. Only the uid
     * column of the list cursor is read; everything shown comes from a second query per row.
     */
    class RecyclerAdapter extends CursorRecyclerAdapter<RecyclerAdapter.ItemViewHolder> {

        public RecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        /**
         * Uses the fragment's context. The positive button deletes, the negative one cancels, and
         * both buttons are styled from the show listener.
         */
        private void showDeleteConfirmation(String uid) {
            Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_delete_harvest));
            builder.setMessage(context.getString(R.string.message_delete_harvest));
            builder.setCancelable(true);

            builder.setPositiveButton(
                    R.string.delete,
                    (dialog, id) -> confirmDelete(uid, context, dialog, id)
            );

            builder.setNegativeButton(R.string.cancel_add, (dialog, id) -> cancelDialog(dialog, id));

            Dialog dialog = builder.create();
            dialog.setOnShowListener(di -> styleDialogButtons(context, di));
            dialog.show();
        }

        /**
         * Reads the harvest before deleting it. If it was the final harvest, the status of its
         * planting is set back to PLANTED before the harvest row is removed. Then the cursor is
         * closed, the dialog dismissed and the list reloaded.
         */
        private void confirmDelete(String uid, Context context, DialogInterface dialog, int id) {
            Cursor harvestCursor = harvestAdapter.getHarvest(uid);
            String isFinal = harvestCursor.getString(harvestCursor.getColumnIndexOrThrow("harvest_final"));
            String plantingId = harvestCursor.getString(harvestCursor.getColumnIndexOrThrow("planting_id"));

            if("YES".equals(isFinal)){
                DatabaseAdapter plantingAdapter = PlantingAdapter.getInstance();
                ContentValues values = new ContentValues();
                values.put("status", PlantingStatus.PLANTED.name());
                plantingAdapter.updateRecord(plantingId, values);
            }

            harvestAdapter.deleteRecord(uid);
            FarmUtils.closeCursor(harvestCursor);
            dialog.dismiss();
            FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));
            initLoader();
        }

        private static void cancelDialog(DialogInterface dialog, int id) {
            dialog.cancel();
        }

        /**
         * Cancel gets the accent background and delete the red one, both with white text; only the
         * cancel button gets 20-pixel side margins.
         */
        private static void styleDialogButtons(Context context, DialogInterface d) {
            AlertDialog alertDialog = (AlertDialog) d;
            Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button deleteButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            cancelButton.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
            deleteButton.setBackgroundColor(context.getResources().getColor(R.color.account_red));

            cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
            deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 20, 0);
            cancelButton.setLayoutParams(params);
        }

        /**
         * Opens the editor with just the harvest uid and no duplicated extra.
         */
        private void openEditHarvest(String uid, View view) {
            Intent harvestActivityIntent = new Intent(getActivity(), CreateHarvestActivity.class);
            harvestActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            harvestActivityIntent.putExtra("harvestUid", uid);
            startActivity(harvestActivityIntent);
        }

        /**
         * Converts the row id to a uid and starts the editor only if a harvest cursor comes back.
         * The duplicated flag asks for a copy when true and an edit when false. The cursor serves
         * only as an existence check and is closed after the activity starts.
         */
        public void openDuplicateOrEditHarvest(long id, boolean duplicateHarvest) {
            String uid = harvestAdapter.getUID(id);
            Cursor harvestCursor = harvestAdapter.getHarvest(uid);

            if (harvestCursor != null) {
                Intent harvestActivityIntent = new Intent(getActivity(), CreateHarvestActivity.class);
                harvestActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                harvestActivityIntent.putExtra("harvestUid", uid);
                harvestActivityIntent.putExtra("duplicated", duplicateHarvest);

                startActivity(harvestActivityIntent);

                FarmUtils.closeCursor(harvestCursor);
            }
        }

        /**
         * Each bind runs a second query by uid and builds a Harvest model, whose planting, crop,
         * variety and field supply the texts. When that query returns null, the card is hidden
         * instead of filled.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder vh, Cursor cursor) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            // Fragment field, overwritten on every bind.
            selectedUid = uid;

            Cursor harvestCursor = harvestAdapter.getHarvest(uid);

            if(harvestCursor != null) {
                Harvest harvest = harvestAdapter.buildModelInstance(harvestCursor);
                vh.itemView.setVisibility(View.VISIBLE);
                vh.name.setText(harvest.getPlanting().getName());
                vh.crop.setText(harvest.getPlanting().getCrop().getName() + ", " + harvest.getPlanting().getCropVariety().getName());
                vh.field.setText(harvest.getPlanting().getField().getName());
                vh.date.setText(FarmUtils.toDisplayMonthDate(harvest.getDate()));
                vh.quality.setText(harvest.getHarvestQuality());
                vh.amount.setText(FarmUtils.formatFloat(harvest.getAmount()) + " (" + FarmUtils.parseQuantityUnit(harvest.getPlanting().getCrop().getHarvestUnit()).toString() + ")");
                vh.notes.setText(harvest.getNotes());

                // Optional rows show only for a positive value, or for a non-blank batch number.
                // The else branches hide them again, which matters because holders are reused for
                // other harvests.
                if(harvest.getAmountRejected() > 0) {
                    vh.rejected_row.setVisibility(View.VISIBLE);
                    vh.rejected.setText("" + FarmUtils.formatFloat(harvest.getAmountRejected()));
                } else {
                    vh.rejected_row.setVisibility(View.GONE);
                }
                if(harvest.getUnitCost() > 0) {
                    vh.unit_cost_row.setVisibility(View.VISIBLE);
                    vh.unit_cost.setText(FarmUtils.formatCurrency(harvest.getUnitCost()));
                } else {
                    vh.unit_cost_row.setVisibility(View.GONE);
                }
                if(harvest.getAmountIncome() > 0) {
                    vh.amount_income_row.setVisibility(View.VISIBLE);
                    vh.amount_income.setText(FarmUtils.formatCurrency(harvest.getAmountIncome()));
                } else {
                    vh.amount_income_row.setVisibility(View.GONE);
                }
                if(!FarmUtils.isBlank(harvest.getBatchNo())) {
                    vh.batchNoRow.setVisibility(View.VISIBLE);
                    vh.batchNo.setText(harvest.getBatchNo());
                } else {
                    vh.batchNoRow.setVisibility(View.GONE);
                }

                // The harvest_final value "YES" marks a final harvest and colors the label and
                // type row with the accent color; any other value uses the primary color.
                if ("YES".equals(harvest.getHarvestFinal())) {
                    vh.finalHarvest.setText("Yes");
                    vh.finalHarvest.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_accent));
                    vh.typeRow.setBackgroundResource(R.color.theme_accent);
                } else {
                    vh.finalHarvest.setText("No");
                    vh.finalHarvest.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_primary));
                    vh.typeRow.setBackgroundResource(R.color.theme_primary);
                }

                // The numeric id stays on the holder for the popup actions, which convert it back
                // to a uid.
                vh.id = harvestAdapter.getID(uid);

                vh.itemView.setOnClickListener(v -> openEditHarvest(uid, v));

                FarmUtils.closeCursor(harvestCursor);
            } else {
                vh.itemView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_harvest, parent, false));
        }

        /**
         * Looks up the harvest's planting_id and opens the planting screen with it as plantingUid;
         * nothing happens when the lookup returns null.
         */
        public void openPlanting(long id) {
            String uid = harvestAdapter.getUID(id);
            Cursor harvestCursor = harvestAdapter.getHarvest(uid);

            if (harvestCursor != null) {
                String plantingId = harvestCursor.getString(harvestCursor.getColumnIndexOrThrow("planting_id"));

                Intent plantingActivityIntent = new Intent(getActivity(), CreatePlantingActivity.class);
                plantingActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                plantingActivityIntent.putExtra("plantingUid", plantingId);
                startActivity(plantingActivityIntent);

                FarmUtils.closeCursor(harvestCursor);
            }
        }

        /**
         * Only a harvest whose sync_status equals NOT_SYNCED can be deleted, after confirmation;
         * any other status shows a warning. Nothing happens when the lookup returns null.
         */
        public void deleteHarvestById(long id) {
            String uid = harvestAdapter.getUID(id);
            Cursor harvestCursor = harvestAdapter.getHarvest(uid);

            if (harvestCursor != null) {
                String syncStatus = harvestCursor.getString(harvestCursor.getColumnIndexOrThrow("sync_status"));

                if (!syncStatus.equals(SyncStatus.NOT_SYNCED.name())) {
                    FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
                } else {
                    showDeleteConfirmation(uid);
                }
                FarmUtils.closeCursor(harvestCursor);
            }
        }

        /**
         * Views are bound in the constructor; id is set later by onBindViewHolder and read by the
         * popup actions.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

            @BindView(R.id.name)
            TextView name;
            @BindView(R.id.amount)
            TextView amount;
            @BindView(R.id.field)
            TextView field;
            @BindView(R.id.crop)
            TextView crop;
            @BindView(R.id.date)
            TextView date;
            @BindView(R.id.final_harvest)
            TextView finalHarvest;
            @BindView(R.id.rejected)
            TextView rejected;
            @BindView(R.id.unit_cost)
            TextView unit_cost;
            @BindView(R.id.amount_income)
            TextView amount_income;
            @BindView(R.id.rejected_row)
            TableRow rejected_row;
            @BindView(R.id.amount_income_row)
            TableRow amount_income_row;
            @BindView(R.id.unit_cost_row)
            TableRow unit_cost_row;
            @BindView(R.id.notes)
            TextView notes;
            @BindView(R.id.batchNoRow)
            TableRow batchNoRow;
            @BindView(R.id.batchNo)
            TextView batchNo;
            @BindView(R.id.quality)
            TextView quality;
            @BindView(R.id.options_menu)
            ImageView optionsMenu;
            @BindView(R.id.typeRow)
            TableRow typeRow;

            /**
             * Row id from harvestAdapter.getID; zero until the first bind.
             */
            long id;

            public ItemViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);

                optionsMenu.setOnClickListener(this::showContextMenu);
            }

            private void showContextMenu(View view) {
                PopupMenu popup = new PopupMenu(requireActivity(), view);
                popup.setOnMenuItemClickListener(this);
                popup.getMenuInflater().inflate(R.menu.harvest_context_menu, popup.getMenu());
                popup.show();
            }

            /**
             * Routes popup choices to the outer adapter's actions, using the id of the harvest
             * currently bound; unmatched items return false.
             */
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.context_menu_view_planting:
                        openPlanting(id);
                        return true;
                    case R.id.context_menu_edit_income:
                        openDuplicateOrEditHarvest(id, false);
                        return true;
                    case R.id.context_menu_duplicate:
                        openDuplicateOrEditHarvest(id, true);
                        return true;
                    case R.id.context_menu_delete:
                        deleteHarvestById(id);
                        return true;
                }
                return false;
            }
        }
    }

    /**
     * Background loader for the list. Being static, it holds no fragment reference, only its query
     * inputs.
     */
    private static final class HarvestCursorLoader extends DatabaseCursorLoader {
        private String filter;
        private String periodStart, periodEnd;

        public HarvestCursorLoader(Context context, String periodStart, String periodEnd) {
            super(context);
            this.periodStart = periodStart;
            this.periodEnd = periodEnd;
        }

        public HarvestCursorLoader(Context context, String filter, String periodStart, String periodEnd) {
            super(context);
            this.filter = filter;
            this.periodStart = periodStart;
            this.periodEnd = periodEnd;
        }

        /**
         * A non-blank filter takes precedence over the period bounds. The database adapter field
         * is set on every load, and a content observer is registered on each non-null cursor
         * before it is returned.
         */
        @Override
        public Cursor loadInBackground() {
            mDatabaseAdapter = HarvestAdapter.getInstance();
            Cursor cursor;

            if (!FarmUtils.isBlank(filter)) {
                cursor = ((HarvestAdapter) mDatabaseAdapter).fetchByFilter(filter);
            } else {
                cursor = ((HarvestAdapter) mDatabaseAdapter).fetchAllRecordsByPeriod(periodStart, periodEnd);
            }
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }

}
