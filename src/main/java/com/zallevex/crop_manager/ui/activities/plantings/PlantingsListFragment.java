/*
 * Lists plantings as cards, filtered by status, reporting period or search text, and builds PDF
 * reports of the whole list or of a single planting. Menu choices and search edits change
 * statusFilter, groupByKey, startDate, endDate and searchQuery, then call restartLoader.
 * onCreateLoader turns those fields into a PlantingCursorLoader, whose cursor onLoadFinished hands
 * to the RecyclerAdapter. Each card re-reads its planting by uid, and its popup menu starts the
 * edit, duplicate, task, harvest, treatment, delete and report actions. Storage permission answers
 * are routed by request code: 200 goes to the list report and REQUEST_PLANTING_REPORT goes to a
 * card's report.
 */
package com.zallevex.crop_manager.ui.activities.plantings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.ui.activities.harvests.CreateHarvestActivity;
import com.zallevex.crop_manager.ui.activities.others.CreateTaskActivity;
import com.zallevex.crop_manager.ui.activities.treatments.CreateTreatmentActivity;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import time.DateBuilder;
import enums.PlantingStatus;
import app.helper.FarmUtils;
import model.Planting;
import recycler.CursorRecyclerAdapter;
import app.report.PdfReport2;
import app.report.PdfReportBuilder2;
import sync.SyncStatus;

/**
 * This fragment is its own loader callback, search listener and date listener, so every filter
 * change ends in restartLoader on this instance.
 */
public class PlantingsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {


    /**
     * Shared by the fragment and the inner adapter for list queries, lookups by uid or row id, and
     * deletes.
     */
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    /**
     * Holds the uid of the card that onBindViewHolder bound most recently.
     */
    String lastBoundUid;
    RecyclerAdapter adapter;
    /**
     * Period key that getPeriodArgs turns into a start and end date. Each period menu item
     * overwrites it, and getCursorForList may replace an incomplete custom key.
     */
    String groupByKey = WalletApplication.getDefaultRecordsPeriod();
    /**
     * Read only for group_by_custom. onDateRangeSelected fills it, and every period menu item
     * clears it.
     */
    String startDate = null;
    String endDate = null;

    /**
     * Starts as PLANTED, so the first load shows only planted rows. The All item stores an empty
     * string, which means no status filter.
     */
    private String statusFilter = PlantingStatus.PLANTED.name();
    private PdfReport2 pdfReport;
    /**
     * Null means no search. onQueryTextChange stores null for empty text, so loading falls back to
     * the status and period filters.
     */
    private String searchQuery;
    private SearchView searchView;

    /**
     * Returns true only when both write and read external storage are denied. A single granted
     * permission counts as not missing.
     */
    private boolean isStoragePermissionMissing() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the list report with a fresh query from getCursorForList rather than the loader's
     * cursor. It therefore runs on the caller's thread and uses the same filters as the screen.
     * The steps run in order: create, logo, metadata, title, table, footer, close the stream, open
     * the file.
     */
    private void generatePdfReport() {
        FarmUtils.showToast("Generating report ....");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The fallback texts are printed in the header when the farm name or location was never
        // saved in settings.
        String farm = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String location = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        // A search ignores the period (see getCursorForList), so the header then carries no period
        // line.
        String timePeriod = FarmUtils.isBlank(searchQuery) ? getReportTitle(this.startDate, this.endDate) : "";

        pdfReport = new PdfReport2(requireContext());
        pdfReport.generate();
        pdfReport.addLogo();

        pdfReport.setMetadata("Planting Records", "Planting Records", "My Crop Manager");
        pdfReport.addTitle(farm + "\n" + location,
                "Planting Records\n" + timePeriod,
                FarmUtils.currentDateTimeString());

        // Nine column titles. The rows come from getCursorForList, which may switch an incomplete
        // custom period to seven days first.
        pdfReport.createPlantingsDetailTable(new String[]{"Date", "Crop", "Field", "Distance", "Qty", "Estimated", "First Harvest", "Status", "Notes"}, getCursorForList());
        pdfReport.addWebsiteFooter();
        pdfReport.closeStream();
        pdfReport.openReport(requireActivity());
    }

    /**
     * Handles the action bar's home button.
     */
    private void finishOrGoBack() {
        // If action is INSERT_OR_EDIT, use setResult and finish().
        String action = requireActivity().getIntent().getAction();
        // An activity started for ACTION_INSERT_OR_EDIT finishes with RESULT_OK for its caller.
        // Any other launch only pops this fragment off the back stack.
        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Maps a period key to {start, end}. Preset keys pass a per-key code to
     * FarmUtils.dateRangeForPreset. group_by_custom returns the stored dates exactly as given, and
     * every other key, including group_by_all, returns {null, null}. It is static and depends only
     * on its arguments, so the loader, the report cursor and the report title all resolve a key
     * the same way.
     */
    static String[] getPeriodArgs(String key, String startDate, String endDate) {
        switch (key) {
            case "group_by_7_days":
                return FarmUtils.dateRangeForPreset(-1);
            case "group_by_month":
                return FarmUtils.dateRangeForPreset(1);
            case "group_by_last_month":
                return FarmUtils.dateRangeForPreset(0);
            case "group_by_3_months":
                return FarmUtils.dateRangeForPreset(3);
            case "group_by_6_months":
                return FarmUtils.dateRangeForPreset(6);
            case "group_by_12_months":
                return FarmUtils.dateRangeForPreset(12);
            case "group_by_current_year":
                return FarmUtils.dateRangeForPreset(14);
            case "group_by_last_year":
                return FarmUtils.dateRangeForPreset(15);
            case "group_by_last_3_years":
                return FarmUtils.dateRangeForPreset(16);
            case "group_by_last_6_years":
                return FarmUtils.dateRangeForPreset(17);
            case "group_by_custom":
                // Both values can still be null right after the custom item is picked, because the
                // menu handler clears them before the range dialog answers.
                return new String[]{startDate, endDate};
            default:
                return new String[]{null, null};
        }
    }

    /**
     * Uses request code 200, which onRequestPermissionsResult treats as the list report.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(requireActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                200);
    }

    /**
     * No arguments are passed, so every filter starts from its field default.
     */
    public static PlantingsListFragment newInstance() {
        return new PlantingsListFragment();
    }

    /**
     * From API 33 (TIRAMISU) the report is built without asking for storage. Below that level,
     * when both permissions are denied, the user sees either a rationale dialog or a direct
     * request with code 200. The report then waits for onRequestPermissionsResult.
     */
    private void exportReportWithPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            generatePdfReport();
            return;
        }

        int tempWritePermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int tempReadPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (tempWritePermission != PackageManager.PERMISSION_GRANTED && tempReadPermission != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the system says a rationale is due for both
            // permissions. Otherwise the request is made at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestStoragePermissions(dialog, which));
                builder.create().show();
                Log.e("", "permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        200);
            }
            // Leaves without a report. Generation resumes only if the permission answer arrives
            // with every entry granted.
            return;
        }

        generatePdfReport();
    }

    /**
     * The picked end is moved back one day before it is stored. For example, a to on day 10 of a
     * month becomes an endDate on day 9.
     */
    @Override
    public void onDateRangeSelected(Date from, Date to) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(to);
        calendar.add(Calendar.DATE, -1);
        // Both ends are stored as ISO text, which getPeriodArgs passes through unchanged for
        // group_by_custom.
        this.startDate = FarmUtils.formatIsoDate(from);
        this.endDate = FarmUtils.formatIsoDate(calendar.getTime());
        // groupByKey is already group_by_custom from the menu handler, so the reload uses these
        // two dates.
        restartLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads the fields at the moment the loader is created, so each restartLoader picks up the
        // latest filters.
        String[] dates = getPeriodArgs(this.groupByKey, this.startDate, this.endDate);
        String start = dates[0];
        String end = dates[1];
        // A non-null searchQuery selects the five-argument loader, whose query then uses the
        // filter text alone.
        if (this.searchQuery != null) {
            return new PlantingCursorLoader(getActivity(), this.searchQuery, this.statusFilter, start, end);
        }

        return new PlantingCursorLoader(getActivity(), this.statusFilter, start, end);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor that the reset loader gives up.
        adapter.changeCursor(null);
    }

    /**
     * Returns the rows for the list report without using the loader.
     */
    public Cursor getCursorForList() {
        if (FarmUtils.isBlank(searchQuery)) {
            // A custom period with either date blank is replaced by group_by_7_days. The new key
            // is kept in groupByKey, so later loads and menu ticks use seven days as well.
            if ("group_by_custom".equals(groupByKey) && (FarmUtils.isBlank(startDate) || FarmUtils.isBlank(endDate))) {
                this.groupByKey = "group_by_7_days";
            }
            String[] dates = getPeriodArgs(this.groupByKey, this.startDate, this.endDate);
            String start = dates[0];
            String end = dates[1];
            return plantingAdapter.fetchAllRecordsByStatusAndPeriod(this.statusFilter, start, end);
        } else {
            // fetchByFilter binds the search text as a parameter, quotes and all. A search
            // ignores statusFilter and the period.
            return plantingAdapter.fetchByFilter(searchQuery);
        }

    }

    /**
     * Builds the period line of the list report: the period label formatted into
     * R.string.title_data, followed by the displayed start and end in parentheses for every key
     * except group_by_all. A key with no case returns an empty string.
     */
    public String getReportTitle(String startDate, String endDate) {
        Context context = requireContext();
        String[] dates = getPeriodArgs(this.groupByKey, startDate, endDate);
        String start = dates[0];
        String end = dates[1];
        System.out.println("p1: " + start + ", p2: " + end);

        // A null end (group_by_all, or an unset custom range) becomes empty text, so a custom
        // period with no dates prints as "( - )".
        start = (start == null) ? "" : FarmUtils.toDisplayMonthDate(start);
        end = (end == null) ? "" : FarmUtils.toDisplayMonthDate(end);

        switch (this.groupByKey) {
            case "group_by_all":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_all));
            case "group_by_7_days":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_7_days)) + " \n(" + start + " - " + end + ")";
            case "group_by_month":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_month)) + " \n(" + start + " - " + end + ")";
            case "group_by_last_month":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_month)) + " \n(" + start + " - " + end + ")";
            case "group_by_6_months":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_6_months)) + "\n(" + start + " - " + end + ")";
            case "group_by_3_months":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_3_months)) + " \n(" + start + " - " + end + ")";
            case "group_by_12_months":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_12_months)) + "\n(" + start + " - " + end + ")";
            case "group_by_current_year":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_current_year)) + "\n(" + start + " - " + end + ")";
            case "group_by_last_year":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_year)) + "\n(" + start + " - " + end + ")";
            case "group_by_last_3_years":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_3_years)) + "\n(" + start + " - " + end + ")";
            case "group_by_last_6_years":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_last_6_years)) + "\n(" + start + " - " + end + ")";
            case "group_by_custom":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_custom_date_range)) + "\n(" + start + " - " + end + ")";
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a cancel from a started activity reloads the list, so new or
        // edited plantings appear.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        restartLoader();
    }

    @Override
    public boolean onClose() {
        // Setting a null query clears the text. The change reaches onQueryTextChange as empty,
        // which resets searchQuery and reloads the list.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        // Returning true tells the search view that closing was handled here.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restartLoader also runs in onStart and onResume, so the list is queried again each time
        // the fragment comes back into view.
        restartLoader();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.plantings_menu, menu);
        MenuItem searchItem;
        // The search service is taken from the application context rather than the activity.
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext().getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.menu_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // When the item has no action view, both the search wiring and the ticking of filter items
        // are skipped.
        if (searchView == null) {
            return;
        }
        // Search configuration comes from the hosting activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Drop down menu should already show the status filter previously selected when we search
        checkFilterMenuItems(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plantings_list, container, false);
        // ButterKnife fills mRecyclerView and mEmptyTextView here, so this call must come before
        // they are used below.
        ButterKnife.bind(this, view);
        mRecyclerView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setText(R.string.label_no_plantings);

        RecyclerView.LayoutManager layoutManager;
        // Landscape shows a two-column grid and portrait shows a single column.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        mRecyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        startDate = calendar.getTime().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release the adapter's cursor
        if (adapter != null) {
            // Passing a null cursor lets the adapter let go of its data when the fragment is
            // destroyed.
            adapter.changeCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Status items return true at once after reloading, while period items break to the final
        // return true. Every period item clears startDate and endDate, so a custom range cannot
        // carry over into a preset. Every period item except group_by_custom reloads at once.
        switch (item.getItemId()) {
            case R.id.all:
                item.setChecked(true);
                // An empty status means no status filter, and checkFilterMenuItems' default branch
                // then ticks the All item.
                statusFilter = "";
                restartLoader();
                return true;
            case R.id.planted:
                item.setChecked(true);
                statusFilter = PlantingStatus.PLANTED.name();
                restartLoader();
                return true;
            case R.id.harvested:
                item.setChecked(true);
                statusFilter = PlantingStatus.HARVESTED.name();
                restartLoader();
                return true;
            // The up arrow is handled by finishOrGoBack instead of the default navigation.
            case android.R.id.home:
                finishOrGoBack();
                return true;
            case R.id.group_by_all:
                item.setChecked(true);
                groupByKey = "group_by_all";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupByKey = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupByKey = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupByKey = "group_by_last_year";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupByKey = "group_by_current_year";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupByKey = "group_by_12_months";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_month:
                item.setChecked(true);
                groupByKey = "group_by_month";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupByKey = "group_by_last_month";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupByKey = "group_by_6_months";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupByKey = "group_by_3_months";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupByKey = "group_by_custom";
                startDate = null;
                endDate = null;
                // No reload happens here. The dialog gets a fixed first time value and one day
                // after now as its second, and onDateRangeSelected later fills the dates and
                // reloads.
                DateRangePickerDialogFragment dateRangeDialog = DateRangePickerDialogFragment.newInstance(1577826000000L, new DateBuilder().plusDays(1).toDate().getTime(), this);
                dateRangeDialog.show(getParentFragmentManager(), "range_dialog");
                break;
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupByKey = "group_by_7_days";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.print_pdf:
                // Goes through printReport's subscription and permission checks before any report
                // is built.
                printReport();
                break;
            // Opening the period submenu changes no filter; its items above set the period.
            case R.id.menu_group_reports_by:
                // Selecting the parent item of the period submenu changes nothing and still
                // returns true.
                break;
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text is stored as null, so clearing the field returns the list to status and
        // period filtering.
        if (TextUtils.isEmpty(newText)) {
            newText = null;
        }

        // Both early returns skip the reload when the search did not change. For example, going
        // from null to "maize" reloads, but a repeated "maize" does not.
        if (this.searchQuery == null && newText == null) {
            return true;
        }

        if (this.searchQuery != null && this.searchQuery.equals(newText)) {
            return true;
        }
        this.searchQuery = newText;

        // Same call as restartLoader. onCreateLoader then reads the new searchQuery.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because the list already follows each text change. Returning
        // true marks the submit as handled.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 200 belongs to the list report. The report runs only if every result is
        // granted.
        if (requestCode == 200) {
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean flag = true;
                // A single denied entry clears the flag. For example, results {GRANTED, DENIED}
                // fall through to finishing the activity.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                    }
                }
                if (flag) {
                    generatePdfReport();
                    return;
                }
            }
            // An empty answer (a cancelled request) or any denial finishes the host activity.
            requireActivity().finish();
        } else if (requestCode == RecyclerAdapter.REQUEST_PLANTING_REPORT && adapter != null) {
            // A card's planting report asked for storage; the adapter waits for the answer.
            adapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restartLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
        restartLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.plantings);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Without this call the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);

        // The adapter starts with no cursor and receives one from onLoadFinished. Loads started in
        // onCreate therefore rely on the adapter created here.
        adapter = new RecyclerAdapter(null);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swaps in the new cursor, then redraws every card.
        adapter.changeCursor(data);
        adapter.notifyDataSetChanged();
    }

    public void printReport() {
        // Checks run in order: ad-supported users get the subscription dialog, users without the
        // export label get a warning, and only then is storage checked.
        if (WalletApplication.shouldShowAds()) {
            WalletApplication.showSubscriptionDialog(getActivity());
            return;
        }

        //Check if permission is not allowed
        if (!WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
        } else if (!isStoragePermissionMissing()) {
            generatePdfReport();
        } else {
            exportReportWithPermissions();
        }

    }


    /**
     * Restart the cursor loader to get a fresh cursor of data
     */
    public void restartLoader() {
        // Loader id 0 is the only loader in this fragment. Restarting it drops the old query and
        // calls onCreateLoader again with the current fields.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Ticks the status and period items that match the current fields, so a rebuilt menu shows the
     * active filters. Any status other than PLANTED or HARVESTED, including the empty All value,
     * ticks All. A key with no case ticks group_by_all.
     */
    void checkFilterMenuItems(Menu menu) {
        switch (this.statusFilter) {
            case "PLANTED":
                menu.findItem(R.id.planted).setChecked(true);
                break;
            case "HARVESTED":
                menu.findItem(R.id.harvested).setChecked(true);
                break;
            default:
                menu.findItem(R.id.all).setChecked(true);
                break;
        }

        switch (this.groupByKey) {
            case "group_by_7_days":
                menu.findItem(R.id.group_by_7_days).setChecked(true);
                break;
            case "group_by_month":
                menu.findItem(R.id.group_by_month).setChecked(true);
                break;
            case "group_by_last_month":
                menu.findItem(R.id.group_by_last_month).setChecked(true);
                break;
            case "group_by_6_months":
                menu.findItem(R.id.group_by_6_months).setChecked(true);
                break;
            case "group_by_3_months":
                menu.findItem(R.id.group_by_3_months).setChecked(true);
                break;
            case "group_by_12_months":
                menu.findItem(R.id.group_by_12_months).setChecked(true);
                break;
            case "group_by_current_year":
                menu.findItem(R.id.group_by_current_year).setChecked(true);
                break;
            case "group_by_last_year":
                menu.findItem(R.id.group_by_last_year).setChecked(true);
                break;
            case "group_by_last_3_years":
                menu.findItem(R.id.group_by_last_3_years).setChecked(true);
                break;
            case "group_by_last_6_years":
                menu.findItem(R.id.group_by_last_6_years).setChecked(true);
                break;
            case "group_by_custom":
                menu.findItem(R.id.group_by_custom).setChecked(true);
                break;
            default:
                menu.findItem(R.id.group_by_all).setChecked(true);
                break;
        }
    }

    /**
     * Runs the planting query in the background. Being static, it keeps its own copies of the
     * filters and holds no reference to the fragment.
     */
    private static final class PlantingCursorLoader extends DatabaseCursorLoader {
        String status;
        private String startDate;
        private String endDate;
        private String filter;

        public PlantingCursorLoader(Context context, String status, String startDate, String endDate) {
            super(context);
            this.status = status;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * The filter is the first string in this overload, unlike the status-first four-argument
         * form.
         */
        public PlantingCursorLoader(Context context, String filter, String status, String startDate, String endDate) {
            super(context);
            this.status = status;
            this.filter = filter;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        public Cursor loadInBackground() {
            // The singleton is stored in the inherited mDatabaseAdapter field before querying.
            mDatabaseAdapter = PlantingAdapter.getInstance();

            Cursor cursor;
            // A non-blank filter wins over status and period, matching the search branch of
            // getCursorForList.
            if (!FarmUtils.isBlank(this.filter)) {
                cursor = ((PlantingAdapter) mDatabaseAdapter).fetchByFilter(this.filter);
            } else {
                cursor = ((PlantingAdapter) mDatabaseAdapter).fetchAllRecordsByStatusAndPeriod(this.status, this.startDate, this.endDate);
            }
            // A null cursor is returned as it is, without registering an observer.
            if (cursor != null) {
                // Watch the cursor for content changes
                registerContentObserver(cursor);
            }

            // Return the cursor
            return cursor;
        }
    }

    /**
     * RecyclerAdapter Class
     */
    class RecyclerAdapter extends CursorRecyclerAdapter<RecyclerAdapter.ItemViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * Request code of a card's planting report. It differs from the list report's 200, and the
         * fragment hands results with this code to onRequestPermissionsResult below.
         */
        static final int REQUEST_PLANTING_REPORT = 201;

        /**
         * Captured when onViewCreated builds the adapter, so it holds the host activity for the
         * adapter's whole life. Dialogs, permission calls and card reports all use it.
         */
        public Activity activity = getActivity();
        /**
         * Holds the builder of the most recent card report.
         */
        private PdfReportBuilder2 pdfReport;

        /**
         * Uid of the planting whose report was requested. The view-report menu item sets it before
         * onPrintReport, and exportPlantingReport reads it, including after a permission request.
         */
        private String selectedUid = "";

        public RecyclerAdapter(Cursor c) {
            super(c);
        }


        /**
         * Same rule as the fragment's check, but against the captured activity: true only when
         * both permissions are denied.
         */
        private boolean isStoragePermissionMissing() {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }


        /**
         * Builds one planting's report for selectedUid. The summary details come first, then
         * harvests, then incomes with expenses, then treatments with tasks. Each list is fetched
         * by the planting's uid, with endDocument called between the groups.
         */
        private void exportPlantingReport() {
            Cursor cursor = plantingAdapter.getPlanting(selectedUid);
            if (cursor != null) {
                Planting planting = plantingAdapter.buildModelInstance(cursor);
                // Fetch last farm settings from shared preference
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String farm = preferences.getString(activity.getString(R.string.exported_farm_name), "Set farm name under app settings!");
                String location = preferences.getString(activity.getString(R.string.exported_farm_location), "Set farm location under app settings!");

                // The builder gets the application context, while the finished report is opened
                // with the activity.
                pdfReport = new PdfReportBuilder2(WalletApplication.getAppContext());
                pdfReport.createPdf();
                pdfReport.addLogo();
                pdfReport.setMetadata("Planting Report", "Planting Report", "My Crop Manager");
                pdfReport.addTitle(farm + "\n" + location,
                        "Individual Planting Report\n",
                        FarmUtils.currentDateTimeString());
                pdfReport.addSummaryTable(new String[]{"General Details", ""}, buildReportDetails(planting));
                pdfReport.endDocument();
                // The harvest table also receives the planting's estimated yield.
                pdfReport.addHarvestTable(new String[]{"Date", "Quantity", "Batch No", "Quality", "Final?", "Notes"}, HarvestAdapter.getInstance().getAllByPlanting(planting.getUid()), planting.getEstimatedYield());
                pdfReport.endDocument();
                pdfReport.addIncomeTable(new String[]{"Date", "Name", "Amount", "Notes"}, IncomeAdapter.getInstance().getAllByPlanting(planting.getUid()));
                pdfReport.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"}, ExpenseAdapter.getInstance().getAllByPlanting(planting.getUid()));
                pdfReport.endDocument();
                pdfReport.addTreatmentTable(new String[]{"Date", "Type", "Product", "Quantity", "Status", "Notes"}, TreatmentAdapter.getInstance().getAllByPlanting(planting.getUid()));
                pdfReport.addTaskTable(new String[]{"Date", "Name", "Status", "Notes"}, TaskAdapter.getInstance().getAllByPlanting(planting.getUid()));
                pdfReport.addWebsiteFooter();
                pdfReport.closeDocument();
                pdfReport.openReport(activity);
            }
            // The lookup cursor is passed to closeCursor whether or not it was null.
            FarmUtils.closeCursor(cursor);
        }

        /**
         * Asks before deleting. Only the positive button deletes, and cancelling just closes the
         * dialog.
         */
        private void confirmDelete(String uid) {
            Context context = PlantingsListFragment.this.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_delete_planting));
            builder.setMessage(context.getString(R.string.message_delete_planting));
            builder.setCancelable(true);

            builder.setPositiveButton(
                    R.string.delete,
                    (dialog, id) -> deletePlanting(uid, context, dialog, id));

            builder.setNegativeButton(
                    R.string.cancel_add,
                    (dialog, id) -> onCancelDelete(dialog, id));

            AlertDialog alertDialog = builder.create();
            // The styling runs in the show listener because AlertDialog.getButton returns the
            // buttons only once the dialog is shown.
            alertDialog.setOnShowListener(dialog -> styleDialogButtons(context, dialog));
            alertDialog.show();
        }

        /**
         * Builds the ordered label-to-value rows of the summary table. LinkedHashMap keeps
         * insertion order as the row order. The "" + prefix turns a null value into the text null,
         * while the harvest date is stored as formatted.
         */
        private Map<String, String> buildReportDetails(Planting planting) {
            Map<String, String> details = new LinkedHashMap<String, String>();
            details.put(activity.getString(R.string.label_name), "" + planting.getName());
            details.put(activity.getString(R.string.label_crop), "" + planting.getCrop().getName());
            details.put(activity.getString(R.string.label_crop_variety), "" + planting.getCropVariety().getName());
            details.put(activity.getString(R.string.label_field), "" + planting.getField().getName());
            details.put(activity.getString(R.string.label_status), "" + FarmUtils.parseCropStatus(planting.getStatus()).toString());
            details.put(activity.getString(R.string.label_date), "" + FarmUtils.toDisplayMonthDate(planting.getDate()));
            details.put(activity.getString(R.string.label_age), "" + FarmUtils.timeAgo(planting.getDate()));
            details.put(activity.getString(R.string.label_amount), "" + FarmUtils.formatFloat(planting.getAmount()));
            details.put(activity.getString(R.string.label_estimated_yield), "" + FarmUtils.formatFloat(planting.getEstimatedYield()));
            details.put(activity.getString(R.string.label_harvest_date), FarmUtils.toDisplayMonthDate(planting.getFirstHarvestDate()));
            details.put(activity.getString(R.string.label_seed_company), "" + planting.getSeedCompany());
            details.put(activity.getString(R.string.label_seed_type), "" + planting.getSeedType());
            details.put(activity.getString(R.string.label_seed_lot_number), "" + planting.getSeedLotNumber());
            details.put(activity.getString(R.string.label_seed_origin), "" + planting.getSeedOrigin());
            details.put(activity.getString(R.string.card_notes), "" + planting.getNotes());
            return details;
        }

        /**
         * Deletes the record, confirms with a toast and reloads, so the card leaves the list.
         */
        private void deletePlanting(String uid, Context context, DialogInterface dialog, int id) {
            plantingAdapter.deleteRecord(uid);
            dialog.dismiss();
            FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));
            restartLoader();
        }

        private static void onCancelDelete(DialogInterface dialog, int id) {
            dialog.cancel();
        }

        /**
         * Cancel gets the accent colour and delete gets red, both with white text. Only the cancel
         * button gets the 20-pixel side margins.
         */
        private static void styleDialogButtons(Context context, DialogInterface dialog) {
            AlertDialog alert = (AlertDialog) dialog;

            Button cancelButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button deleteButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);

            cancelButton.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
            deleteButton.setBackgroundColor(context.getResources().getColor(R.color.account_red));

            cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
            deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 20, 0);
            cancelButton.setLayoutParams(params);
        }

        private void openEditActivity(String uid, View parentView) {
            // Opens the planting editor for this uid, with FLAG_ACTIVITY_NEW_TASK added to the
            // intent.
            Intent intent = new Intent(getActivity(), CreatePlantingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("plantingUid", uid);
            startActivity(intent);
        }

        /**
         * Uses the same request code as the direct branch of checkAndExportReport, so either way
         * the answer reaches the adapter's onRequestPermissionsResult.
         */
        private void requestStoragePermissionsFromDialog(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PLANTING_REPORT);
        }

        /**
         * REQUEST_PLANTING_REPORT matches onRequestPermissionsResult below. The report is built
         * only when at least one storage permission is already granted.
         */
        private void checkAndExportReport() {
            int tempWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int tempReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            // The request is made only when both permissions are denied. With either one granted
            // the report is built straight away.
            if (tempWritePermission != PackageManager.PERMISSION_GRANTED && tempReadPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    builder.setTitle(activity.getString(R.string.permission_necessary));
                    builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestStoragePermissionsFromDialog(dialog, which));
                    builder.create().show();
                    Log.e("", "permission denied, show dialog");
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PLANTING_REPORT);
                }
            } else {
                exportPlantingReport();
            }
        }

        /**
         * Turns the row id into a uid and confirms the planting can be read before opening the
         * task screen with that uid. A null lookup does nothing.
         */
        public void onAddActivity(long animID) {
            String uid = plantingAdapter.getUID(animID);
            Cursor c = plantingAdapter.getPlanting(uid);

            if (c != null) {
                Intent intent = new Intent(getActivity(), CreateTaskActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("plantingUid", uid);
                startActivity(intent);
                FarmUtils.closeCursor(c);
            }
        }

        /**
         * Same lookup as onAddActivity, but opens the harvest screen for the planting.
         */
        public void onHarvest(long animID) {
            String uid = plantingAdapter.getUID(animID);
            Cursor c = plantingAdapter.getPlanting(uid);

            if (c != null) {
                Intent intent = new Intent(getActivity(), CreateHarvestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("plantingUid", uid);
                startActivity(intent);
                FarmUtils.closeCursor(c);
            }
        }

        /**
         * Same lookup pattern, opening the treatment screen.
         */
        public void onAddTreatment(long plantingId) {
            String uid = plantingAdapter.getUID(plantingId);
            Cursor cursor = plantingAdapter.getPlanting(uid);

            if (cursor != null) {
                Intent intent = new Intent(getActivity(), CreateTreatmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("plantingUid", uid);
                startActivity(intent);
                FarmUtils.closeCursor(cursor);
            }
        }

        /**
         * Edit and duplicate share this path. The duplicated extra tells the editor which one was
         * chosen.
         */
        public void onEdit(long animID, boolean isDuplicateAction) {
            String uid = plantingAdapter.getUID(animID);
            Cursor c = plantingAdapter.getPlanting(uid);

            if (c != null) {
                Intent intent = new Intent(getActivity(), CreatePlantingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("plantingUid", uid);
                intent.putExtra("duplicated", isDuplicateAction);
                startActivity(intent);
                FarmUtils.closeCursor(c);
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
            // Get data from cursor
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            // Assigned on every bind, so it ends up holding whichever card was bound last.
            PlantingsListFragment.this.lastBoundUid = uid;

            // The card reloads its planting by uid instead of reading display columns from the
            // list cursor, so each bind makes one extra query.
            Cursor c = plantingAdapter.getPlanting(uid);
            if (c != null) {
                Planting planting = plantingAdapter.buildModelInstance(c);

                holder.name.setText(planting.getName());
                holder.crop.setText(planting.getCrop().getName() + " (" + planting.getCropVariety().getName() + ")");
                holder.field.setText(planting.getField().getName());
                holder.date.setText(FarmUtils.toDisplayMonthDate(planting.getDate()));
                holder.amount.setText("" + FarmUtils.formatFloat(planting.getAmount()));
                holder.distance.setText("" + FarmUtils.formatFloat(planting.getDistance()));
                // The estimate is followed by the crop's harvest unit in parentheses.
                holder.estimated.setText(FarmUtils.formatFloat(planting.getEstimatedYield()) + " ("+ FarmUtils.parseQuantityUnit(planting.getCrop().getHarvestUnit()).toString()+ ")");
                holder.harvestDate.setText(FarmUtils.toDisplayMonthDate(planting.getFirstHarvestDate()));
                holder.notes.setText(planting.getNotes());
                holder.age.setText(FarmUtils.timeAgo(planting.getDate()));
                holder.status.setText(FarmUtils.parseCropStatus(planting.getStatus()).toString());
                // Row id and status are kept on the holder so the popup menu can act on this
                // planting and hide the items for harvested plantings.
                holder.id = plantingAdapter.getID(uid);
                holder.plantingStatus = planting.getStatus();
                // Harvested cards use the accent colour and a harvest icon. Every other status
                // uses the primary colour and a seedling icon.
                if (PlantingStatus.HARVESTED.name().equals(planting.getStatus())) {
                    holder.icon.setImageResource(R.drawable.ic_harvest_white_24dp);
                    holder.typeRow.setBackgroundResource(R.color.theme_accent);
                    holder.status.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_accent));
                } else {
                    holder.icon.setImageResource(R.drawable.ic_white_seedling);
                    holder.typeRow.setBackgroundResource(R.color.theme_primary);
                    holder.status.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_primary));
                }
                holder.itemView.setOnClickListener(view -> openEditActivity(uid, view));
                holder.itemView.setVisibility(View.VISIBLE);

                FarmUtils.closeCursor(c);
            } else {
                // If the lookup returns null, the card is hidden with GONE rather than shown
                // empty.
                holder.itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_planting, parent, false);
            return new ItemViewHolder(view);
        }

        public void onPrintReport() {
            // Follows the same order of checks as printReport, but the export label is checked
            // with requirePermission.
            if (WalletApplication.shouldShowAds()) {
                WalletApplication.showSubscriptionDialog(getActivity());
                return;
            }

            //Check if permission is not allowed
            if (!WalletApplication.requirePermission(WalletApplication.exportReportsPermissionLabel, false)) {
                FarmUtils.showWarningToast(activity.getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
            } else {
                FarmUtils.showToast("Generating report ....");
                // From API 33 no storage permission is needed (nor granted).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && isStoragePermissionMissing() && isStoragePermissionMissing()) {
                    // Asks for storage only below API 33 and with both permissions denied. Every
                    // other case goes straight to the report.
                    checkAndExportReport();
                } else {
                    exportPlantingReport();
                }
            }
        }

        /**
         * Only records whose sync_status is NOT_SYNCED can be deleted; any other status shows a
         * warning instead of the dialog. A null lookup does nothing.
         */
        public void onDelete(long animID) {
            String uid = plantingAdapter.getUID(animID);
            Cursor cursor = plantingAdapter.getPlanting(uid);

            if (cursor != null) {
                String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
                if (syncStatus.equals(SyncStatus.NOT_SYNCED.name())) {
                    confirmDelete(uid);
                } else {
                    FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
                }
                FarmUtils.closeCursor(cursor);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Handles code 201 the same way the fragment handles 200. All grants build the report
            // for selectedUid, while an empty answer or any denial finishes the activity.
            if (requestCode == REQUEST_PLANTING_REPORT) {
                if (permissions.length > 0 && grantResults.length > 0) {
                    boolean flag = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        exportPlantingReport();
                        return;
                    }
                }
                activity.finish();
            } else {
                // Any other code is passed on to the activity.
                activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        /**
         * Holder for one card. onBindViewHolder sets id and plantingStatus, and the popup menu
         * reads them.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            long id;
            String plantingStatus;

            @BindView(R.id.icon)
            ImageButton icon;
            @BindView(R.id.name)
            TextView name;
            @BindView(R.id.field)
            TextView field;
            @BindView(R.id.crop)
            TextView crop;
            @BindView(R.id.status)
            TextView status;
            @BindView(R.id.date)
            TextView date;
            @BindView(R.id.age)
            TextView age;
            @BindView(R.id.amount)
            TextView amount;
            @BindView(R.id.distance)
            TextView distance;
            @BindView(R.id.estimated)
            TextView estimated;
            @BindView(R.id.harvest_date)
            TextView harvestDate;
            @BindView(R.id.notes)
            TextView notes;
            @BindView(R.id.options_menu)
            ImageView optionsMenu;
            @BindView(R.id.typeRow)
            TableRow typeRow;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // Each card's options icon opens its own popup. requireNonNull fails at once if
                // binding left the icon null.
                Objects.requireNonNull(optionsMenu).setOnClickListener(v -> showContextMenu(v));
            }

            /**
             * The popup is rebuilt on every tap, so the hidden items follow the status from the
             * card's last bind.
             */
            private void showContextMenu(View v) {
                PopupMenu popup = new PopupMenu(requireActivity(), v);
                popup.setOnMenuItemClickListener(this);
                popup.getMenuInflater().inflate(R.menu.planting_context_menu, popup.getMenu());

                // For harvested cards, hide the harvest and add-treatment items
                Menu menu = popup.getMenu();
                if (PlantingStatus.HARVESTED.name().equals(plantingStatus)) {
                    menu.findItem(R.id.context_menu_harvest_planting).setVisible(false);
                    menu.findItem(R.id.context_menu_add_treatment).setVisible(false);
                }
                popup.show();
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Routes each popup item to the adapter action for this card's id. The view-report
                // item first stores the uid in selectedUid, which the report reads later. Unknown
                // items return false.
                switch (item.getItemId()) {
                    case R.id.context_menu_delete:
                        onDelete(id);
                        return true;
                    case R.id.context_menu_edit_income:
                        onEdit(id, false);
                        return true;
                    case R.id.context_menu_duplicate:
                        onEdit(id, true);
                        return true;
                    case R.id.context_menu_add_activity:
                        onAddActivity(id);
                        return true;
                    case R.id.context_menu_harvest_planting:
                        onHarvest(id);
                        return true;
                    case R.id.context_menu_view_report:
                        selectedUid = plantingAdapter.getUID(id);
                        onPrintReport();
                        return true;
                    case R.id.context_menu_add_treatment:
                        onAddTreatment(id);
                        return true;
                }
                return false;
            }
        }

    }
}
