/*
 * Lists task records that the user narrows by plan status, date period or search text, and can
 * export the current selection as a PDF report. Menu choices and the search view write the shared
 * fields planStatus, periodFilter, startDate, endDate and searchQuery, then restart loader 0.
 * onCreateLoader turns those fields into a date range through resolvePeriodRange and passes it to
 * TaskListLoader, whose cursor onLoadFinished hands to the inner RecyclerAdapter. Each row's popup
 * menu marks a task done, edits, duplicates or deletes it through TaskAdapter, and every change
 * restarts the loader so the list is queried again. The PDF export reads the same fields through
 * loadTasks and buildReportTitle.
 */
package com.zallevex.crop_manager.ui.activities.others;

import android.Manifest;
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
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import app.helper.FarmUtils;
import model.TaskModel;
import enums.PlanStatus;
import app.report.PdfReport;
import sync.SyncStatus;
import recycler.CursorRecyclerAdapter;
import time.DateBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class TasksListFragment extends Fragment
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        DatePickerDialog.OnDateSetListener,
        DateRangePickerDialogFragment.DateRangeListener {
    /**
     * Period key for a user-picked range, the only key whose bounds come from startDate and
     * endDate instead of a preset.
     */
    private static final String GROUP_BY_CUSTOM = "group_by_custom";
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;

    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    /**
     * Shared TaskAdapter instance, taken in the constructor. Every read, update and delete in this
     * fragment and its row adapter goes through it.
     */
    TaskAdapter taskAdapter;
    /**
     * Created in onViewCreated with no cursor. onLoadFinished, onLoaderReset and onDestroy swap
     * the cursor it shows.
     */
    RecyclerAdapter adapter;
    private SearchView searchView;
    /**
     * Null while the search box is empty, because onQueryTextChange maps empty text to null. A
     * non-null value makes onCreateLoader build the search form of TaskListLoader.
     */
    private String searchQuery;
    /**
     * Set to the uid of whichever row onBindViewHolder bound last.
     */
    String selectedUid;
    /**
     * Empty string means every status; otherwise it holds PlanStatus.PLANNED or PlanStatus.DONE by
     * name. checkSelectedMenuItems reads it back to tick the matching menu item.
     */
    private String planStatus = "";
    /**
     * Period key read by resolvePeriodRange, buildReportTitle and checkSelectedMenuItems. It must
     * stay non-null, since all three switch on it and a switch on a null String throws
     * NullPointerException.
     */
    String periodFilter = WalletApplication.getDefaultTasksPeriod();
    private PdfReport pdfReportBuilder;
    /**
     * Bounds for the custom period only. onDateRangeSelected sets them, and every other period
     * menu choice resets them to null.
     */
    String startDate = null;
    String endDate = null;

    public TasksListFragment() {
        this.taskAdapter = TaskAdapter.getInstance();
    }

    /**
     * Returns true only when neither write nor read storage permission is granted. If just one of
     * the two is granted, this counts as not lacking.
     */
    private boolean lacksStoragePermissions() {
        return ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds and opens the PDF for the current filters. The PdfReport calls run in sequence:
     * createPdf first, then logo, metadata, title, table and website, then closeDocument before
     * openReport. The farm name and location fall back to placeholder text when settings hold no
     * value.
     */
    private void generateReport() {
        FarmUtils.showToast("Generating report ....");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String exportedFarmName = sharedPreferences.getString(getString(R.string.exported_farm_name),
                "Set farm name under app settings!");
        String exportedLocation = sharedPreferences.getString(getString(R.string.exported_farm_location),
                "Set farm location under app settings!");
        Cursor tasks = loadTasks();
        // While a search is active the rows come from the search alone, so the period title is
        // left empty.
        String reportTitle = FarmUtils.isBlank(searchQuery) ? buildReportTitle(startDate, endDate) : "";

        pdfReportBuilder = new PdfReport(requireContext());
        pdfReportBuilder.createPdf();
        pdfReportBuilder.addLogo();
        pdfReportBuilder.setMetadata("Tasks Records", "Tasks Records", "My Crop Manager");
        pdfReportBuilder.addTitle(exportedFarmName + "\n" + exportedLocation,
                "Tasks Records\n" + reportTitle,
                FarmUtils.currentDateTimeString());
        // Header labels for the report table, passed to addTable together with the cursor from
        // loadTasks.
        String[] columns = { "Date", "Name", "Field", "Planting", "Status", "Notes" };
        pdfReportBuilder.addTable(columns, tasks);
        pdfReportBuilder.addWebsite();
        pdfReportBuilder.closeDocument();
        pdfReportBuilder.openReport(requireActivity());
    }

    /**
     * If the host activity was started with ACTION_INSERT_OR_EDIT, it finishes with RESULT_OK so
     * its caller receives a result. Otherwise only this fragment is popped from the back stack.
     */
    private void navigateUp() {
        String action = requireActivity().getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(android.app.Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Maps a period key to a two-element {from, to} array. Each preset key passes its own code to
     * FarmUtils.dateRangeForPreset. "group_by_custom" returns the given bounds as they are, which
     * may be null. Any other key, "group_by_all" included, gives {null, null}; for example,
     * resolvePeriodRange("group_by_all", a, b) ignores a and b. The filter must not be null,
     * because switching on a null String throws.
     */
    public static String[] resolvePeriodRange(String filter, String customStart, String customEnd) {
        switch (filter) {
            case "due_7_days":
                return FarmUtils.dateRangeForPreset(-6);
            case "due_2_days":
                return FarmUtils.dateRangeForPreset(-5);
            case "due_14_days":
                return FarmUtils.dateRangeForPreset(-7);
            case "due_21_days":
                return FarmUtils.dateRangeForPreset(-8);
            case "due_today":
                return FarmUtils.dateRangeForPreset(-4);
            case "group_by_7_days":
                return FarmUtils.dateRangeForPreset(-1);
            case "group_by_month":
                return FarmUtils.dateRangeForPreset(1);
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
            case "group_by_last_month":
                return FarmUtils.dateRangeForPreset(0);
            case "group_by_last_3_years":
                return FarmUtils.dateRangeForPreset(16);
            case "group_by_last_6_years":
                return FarmUtils.dateRangeForPreset(17);
            case "group_by_custom":
                return new String[] { customStart, customEnd };
            default:
                return new String[] { null, null };
        }
    }

    /**
     * Positive-button callback for the rationale dialog, so it takes the dialog arguments. It
     * requests both storage permissions under request code 200, the only code
     * onRequestPermissionsResult acts on.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(requireActivity(),
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                200);
    }

    public static TasksListFragment newInstance() {
        return new TasksListFragment();
    }

    /**
     * On API level 33 and above the storage checks are skipped and the report is built at once.
     * Below that, if both permissions are missing, it shows a rationale dialog when the system
     * asks for one for both permissions, and otherwise requests them directly; the answer arrives
     * in onRequestPermissionsResult. If either permission is held, the report is built at once.
     */
    private void checkPermissionsAndExport() {
        if (Build.VERSION.SDK_INT >= 33) {
            generateReport();
            return;
        }

        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                builder.setPositiveButton((android.R.string.yes), this::requestStoragePermissions);
                builder.create().show();
                Log.e("", "permission denied, show dialog");
            } else {

                ActivityCompat.requestPermissions(requireActivity(),
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE },
                        200);

            }
        } else {
            generateReport();
        }
    }

    /**
     * Stores the picked range as ISO strings for the custom period and reloads. The end date is
     * moved back one day before formatting: a range ending on the 10th stores the 9th as endDate.
     * periodFilter was already set to "group_by_custom" when the menu opened the picker.
     */
    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        Calendar rangeEnd = Calendar.getInstance();
        rangeEnd.setTime(endDate);
        rangeEnd.add(Calendar.DATE, -1);

        this.startDate = FarmUtils.formatIsoDate(startDate);
        this.endDate = FarmUtils.formatIsoDate(rangeEnd.getTime());
        restartLoader();
    }

    /**
     * The date range is resolved from the fields at the moment the loader is created, so callers
     * must set the fields before restartLoader. The id and bundle are ignored. A non-null
     * searchQuery selects the search constructor; the loader still falls back to the plan and
     * period query if that text is blank.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        String[] period = resolvePeriodRange(periodFilter, this.startDate, endDate);
        String fromDate = period[0];
        String toDate = period[1];

        if (searchQuery != null) {
            return new TaskListLoader(getActivity(), searchQuery, planStatus, fromDate, toDate);
        }
        return new TaskListLoader(getActivity(), planStatus, fromDate, toDate);
    }

    /**
     * Clears the adapter's cursor, so the list shows no rows until the next load delivers one.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {
        adapter.changeCursor(null);
    }

    /**
     * Runs the export query on the calling thread, with the same choice between search and
     * plan-and-period as the list loader. A custom period missing either bound falls back to
     * "group_by_7_days". That change is written into periodFilter, so later list loads, titles and
     * menu checks also use seven days.
     */
    public Cursor loadTasks() {
        if (FarmUtils.isBlank(this.searchQuery)) {
            if (GROUP_BY_CUSTOM.equals(periodFilter) &&
                    (FarmUtils.isBlank(startDate) || FarmUtils.isBlank(endDate))) {
                periodFilter = "group_by_7_days";
            }

            String[] exportRange = resolvePeriodRange(periodFilter, this.startDate, this.endDate);
            String fromDate = exportRange[0];
            String toDate = exportRange[1];
            return taskAdapter.fetchAllRecordsByPlanAndPeriod(planStatus, fromDate, toDate);
        } else {
            // fetchByFilter binds the search text as a parameter, quotes and all.
            return taskAdapter.fetchByFilter(this.searchQuery);
        }
    }

    /**
     * Builds the report subtitle from periodFilter. The parameters only matter for the custom
     * case, because resolvePeriodRange ignores them for every other key. Each case formats
     * R.string.title_data with a period label and adds the displayed range in parentheses;
     * "due_today" and "group_by_all" carry no range. A null bound shows as an empty string, and an
     * unknown key gives "".
     */
    public String buildReportTitle(String startDate, String endDate) {
        Context context = requireContext();
        String[] exportRange = resolvePeriodRange(periodFilter, startDate, endDate);
        String fromDate = exportRange[0];
        String toDate = exportRange[1];
        String startDisplay = fromDate == null ? "" : FarmUtils.toDisplayMonthDate(fromDate);
        String endDisplay = toDate == null ? "" : FarmUtils.toDisplayMonthDate(toDate);

        switch (periodFilter) {
            case "group_by_7_days":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_7_days))
                        + " \n(" + startDisplay + " - " + endDisplay + ")";
            case "due_2_days":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.due_2_days))
                        + "\n (" + startDisplay + " - " + endDisplay + ")";
            case "due_7_days":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.due_7_days))
                        + "\n (" + startDisplay + " - " + endDisplay + ")";
            case "due_14_days":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.due_14_days))
                        + "\n (" + startDisplay + " - " + endDisplay + ")";
            case "due_21_days":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.due_21_days))
                        + "\n (" + startDisplay + " - " + endDisplay + ")";
            case "due_today":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.due_today));
            case "group_by_month":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_current_month)) + " \n(" + startDisplay + " - " + endDisplay
                        + ")";
            case "group_by_3_months":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_3_months))
                        + " \n(" + startDisplay + " - " + endDisplay + ")";
            case "group_by_6_months":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_6_months))
                        + "\n(" + startDisplay + " - " + endDisplay + ")";
            case "group_by_12_months":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_12_months)) + "\n(" + startDisplay + " - " + endDisplay + ")";
            case "group_by_current_year":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_current_year)) + "\n(" + startDisplay + " - " + endDisplay
                        + ")";
            case "group_by_last_year":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_last_year)) + "\n(" + startDisplay + " - " + endDisplay + ")";
            case "group_by_last_month":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_last_month)) + " \n(" + startDisplay + " - " + endDisplay
                        + ")";
            case "group_by_last_3_years":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_last_3_years)) + "\n(" + startDisplay + " - " + endDisplay
                        + ")";
            case "group_by_last_6_years":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_last_6_years)) + "\n(" + startDisplay + " - " + endDisplay
                        + ")";
            case "group_by_custom":
                return String.format(context.getString(R.string.title_data),
                        context.getString(R.string.period_custom_date_range)) + "\n(" + startDisplay + " - " + endDisplay
                        + ")";
            case "group_by_all":
                return String.format(context.getString(R.string.title_data), context.getString(R.string.period_all));

            default:
                return "";

        }
    }

    /**
     * Any result other than RESULT_CANCELED, including RESULT_OK from the task editor, reloads the
     * list so changes made there show up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_CANCELED) {
            /* Don't restart the loader */
            return;
        }
        restartLoader();
    }

    /**
     * Clearing the query fires onQueryTextChange with empty text, which resets searchQuery to null
     * and reloads the unfiltered list. Returning true tells SearchView the close was handled, so
     * its own default close behaviour is skipped.
     */
    @Override
    public boolean onClose() {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    /**
     * The loader is restarted here and again in onStart and onResume. Each return to the
     * foreground therefore queries the list again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restartLoader();
    }

    /**
     * If the search item has no action view, the method returns early: the check marks are not
     * restored and the coloured titles are not applied. Otherwise checkSelectedMenuItems ticks the
     * items that match the current fields, so a recreated menu agrees with the active filters. The
     * "upcoming" and "past" titles are coloured with the accent and primary colours and set in
     * bold.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.tasks_menu, menu);
        SearchManager searchManager = (SearchManager) WalletApplication.getAppContext()
                .getSystemService(Context.SEARCH_SERVICE);
        searchView = ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search)));
        if (searchView == null) {
            return;
        }

        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(requireActivity().getComponentName()));

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        checkSelectedMenuItems(menu);
        MenuItem upComing = menu.findItem(R.id.upcoming);
        SpannableString s = new SpannableString(getString(R.string.upcoming));
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.theme_accent)), 0,
                s.length(), 0);
        StyleSpan spanBold = new StyleSpan(Typeface.BOLD);
        s.setSpan(spanBold, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        upComing.setTitle(s);

        MenuItem past = menu.findItem(R.id.past);
        SpannableString s1 = new SpannableString(getString(R.string.past));
        s1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.theme_primary)), 0,
                s1.length(), 0);
        s1.setSpan(spanBold, 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        past.setTitle(s1);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * ButterKnife.bind must run before mRecyclerView is used. The empty view is shown whenever the
     * list has no rows. Landscape orientation uses a two-column grid, and portrait a single list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plantings_list, container, false);

        ButterKnife.bind(this, view);
        mRecyclerView.setEmptyView(mEmptyTextView);

        mEmptyTextView.setText(R.string.label_no_tasks);

        final int LANDSCAPE_COLUMNS = 2;
        RecyclerView.LayoutManager layoutManager = (getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ? new GridLayoutManager(getActivity(), LANDSCAPE_COLUMNS)
                        : new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        return view;
    }

    /**
     * Calendar.set(year, month, day) keeps the current time of day and uses the DatePicker's
     * zero-based month. The result is stored as Date.toString() text, not the ISO form that
     * onDateRangeSelected writes. The loader is not restarted.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int i, int ii, int iii) {
        Calendar c = Calendar.getInstance();
        c.set(i, ii, iii);
        startDate = c.getTime().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null)
            adapter.changeCursor(null);
    }

    /**
     * Status items set planStatus and reload. Period items set the key, clear the custom bounds so
     * an earlier custom range cannot leak into resolvePeriodRange, and reload. The method returns
     * true for every item, including ones it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // handle item selection
        switch (itemId) {

            case android.R.id.home:
                navigateUp();
                return true;
            case R.id.planned:
                item.setChecked(true);
                planStatus = PlanStatus.PLANNED.name();
                restartLoader();
                break;
            case R.id.done:
                item.setChecked(true);
                planStatus = PlanStatus.DONE.name();
                restartLoader();
                break;
            case R.id.all_statuses:
                item.setChecked(true);
                planStatus = "";
                restartLoader();
                break;
            case R.id.group_by_7_days:
                item.setChecked(true);
                periodFilter = "group_by_7_days";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.due_2_days:
                item.setChecked(true);
                periodFilter = "due_2_days";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.due_7_days:
                item.setChecked(true);
                periodFilter = "due_7_days";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.due_14_days:
                item.setChecked(true);
                periodFilter = "due_14_days";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.due_21_days:
                item.setChecked(true);
                periodFilter = "due_21_days";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.due_today:
                item.setChecked(true);
                periodFilter = "due_today";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_month:
                item.setChecked(true);
                periodFilter = "group_by_month";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_3_months:
                item.setChecked(true);
                periodFilter = "group_by_3_months";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_6_months:
                item.setChecked(true);
                periodFilter = "group_by_6_months";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_12_months:
                item.setChecked(true);
                periodFilter = "group_by_12_months";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_current_year:
                item.setChecked(true);
                periodFilter = "group_by_current_year";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_last_year:
                item.setChecked(true);
                periodFilter = "group_by_last_year";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_last_month:
                item.setChecked(true);
                periodFilter = "group_by_last_month";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                periodFilter = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                periodFilter = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            case R.id.group_by_custom:
                item.setChecked(true);
                periodFilter = "group_by_custom";
                startDate = null;
                endDate = null;
                // The custom choice does not reload here. The range picker opens with a fixed
                // lower bound in milliseconds and an upper bound one day ahead from DateBuilder,
                // and onDateRangeSelected reloads once a range is picked.
                DateRangePickerDialogFragment.newInstance(1577826000000L, new DateBuilder().plusDays(1).toDate().getTime(),
                        this).show(getParentFragmentManager(), "range_dialog");
                break;
            case R.id.group_by_all:
                item.setChecked(true);
                periodFilter = "group_by_all";
                startDate = null;
                endDate = null;
                restartLoader();
                break;
            // Resets the status filter without reloading or changing any check mark; the list
            // changes on the next restart.
            case R.id.menu_group_status:
                planStatus = "";
                break;
            case R.id.print_pdf:
                printPdf();
                break;
        }

        return true;
    }

    /**
     * The app-level export permission is checked first, and a warning toast naming that permission
     * label is shown when it is missing. After that comes the storage-permission step.
     */
    public void printPdf() {
        if (!WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {

            FarmUtils.showWarningToast(
                    getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
            return;
        }

        if (lacksStoragePermissions()) {
            checkPermissionsAndExport();
        } else {
            generateReport();
        }
    }

    /**
     * Empty text becomes null, so clearing the box and never typing look the same. Nothing happens
     * when the filter is unchanged, meaning both values are null or the strings are equal. For
     * example, typing "a" reloads with a search, and deleting it again gives null and reloads
     * without one.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // Don't do anything if the filter hasn't actually changed.
        if (this.searchQuery == null && newFilter == null) {
            return true;
        }
        if (this.searchQuery != null && this.searchQuery.equals(newFilter)) {
            return true;
        }
        this.searchQuery = newFilter;
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

    /**
     * Filtering already happens on every keystroke in onQueryTextChange. Returning true marks the
     * submit as handled, so SearchView takes no default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return true;
    }

    /**
     * Only request code 200 is handled. Permission counts as granted only when at least one result
     * came back and every result is PERMISSION_GRANTED, so empty arrays from an interrupted
     * request count as denied. A denial finishes the host activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == 200) {
            boolean result = false;
            if (permissions.length > 0 && grantResults.length > 0) {
                result = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }
            }
            if (result) {
                generateReport();
            } else {
                // permission not granted
                requireActivity().finish();
            }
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

    /**
     * The host must be an AppCompatActivity with a support action bar, because the cast and the
     * title call are not guarded. The adapter starts with no cursor, and rows appear once
     * onLoadFinished supplies one.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity baseActivity = (AppCompatActivity) requireActivity();
        ActionBar supportActionBar = baseActivity.getSupportActionBar();
        supportActionBar.setTitle(R.string.other_activities);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        setHasOptionsMenu(true);

        adapter = new RecyclerAdapter(null);
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Swaps in the new cursor and then asks the list to redraw every row.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Always uses loader id 0, so any load still running for the old filters is replaced by a new
     * loader built from the current fields.
     */
    public void restartLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Maps the current fields back to menu item ids. Any planStatus other than "PLANNED" or "DONE"
     * ticks "all statuses". Any period key not listed, "group_by_all" included, ticks the "all"
     * period item.
     */
    void checkSelectedMenuItems(Menu menu) {

        switch (planStatus) {
            case "PLANNED":
                menu.findItem(R.id.planned).setChecked(true);
                break;
            case "DONE":
                menu.findItem(R.id.done).setChecked(true);
                break;
            default:
                menu.findItem(R.id.all_statuses).setChecked(true);
        }

        int selectedPeriodItemId;
        switch (periodFilter) {
            case "group_by_current_year":
                selectedPeriodItemId = R.id.group_by_current_year;
                break;
            case "group_by_last_year":
                selectedPeriodItemId = R.id.group_by_last_year;
                break;
            case "group_by_last_month":
                selectedPeriodItemId = R.id.group_by_last_month;
                break;
            case "group_by_last_3_years":
                selectedPeriodItemId = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                selectedPeriodItemId = R.id.group_by_last_6_years;
                break;
            case "group_by_12_months":
                selectedPeriodItemId = R.id.group_by_12_months;
                break;
            case "group_by_6_months":
                selectedPeriodItemId = R.id.group_by_6_months;
                break;
            case "group_by_3_months":
                selectedPeriodItemId = R.id.group_by_3_months;
                break;
            case "group_by_7_days":
                selectedPeriodItemId = R.id.group_by_7_days;
                break;
            case "due_2_days":
                selectedPeriodItemId = R.id.due_2_days;
                break;
            case "due_7_days":
                selectedPeriodItemId = R.id.due_7_days;
                break;
            case "due_14_days":
                selectedPeriodItemId = R.id.due_14_days;
                break;
            case "due_21_days":
                selectedPeriodItemId = R.id.due_21_days;
                break;
            case "due_today":
                selectedPeriodItemId = R.id.due_today;
                break;
            case "group_by_month":
                selectedPeriodItemId = R.id.group_by_month;
                break;
            case "group_by_custom":
                selectedPeriodItemId = R.id.group_by_custom;
                break;
            default:
                selectedPeriodItemId = R.id.group_by_all;
        }

        menu.findItem(selectedPeriodItemId).setChecked(true);

    }

    /**
     * Cursor adapter for all records.
     */
    class RecyclerAdapter extends CursorRecyclerAdapter<RecyclerAdapter.ItemViewHolder> {

        /**
         * Shared by every mark-done dialog of this adapter and starts at the current date and
         * time. Each picked date is kept here, so the next date picker opens on the date chosen
         * last.
         */
        private final Calendar calendar = Calendar.getInstance();

        public RecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        /**
         * Confirms and then runs deleteTask. The buttons are styled in the OnShowListener because
         * AlertDialog creates its buttons only when it is shown, and getButton would return null
         * before that.
         */
        private void showDeleteConfirmDialog(String uid) {
            Context context = getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_delete_task));
            builder.setMessage(context.getString(R.string.message_delete_task));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.delete,
                    (deleteDialog, deleteWhich) -> deleteTask(uid, context, deleteDialog, deleteWhich));
            builder.setNegativeButton(R.string.cancel_add,
                    (deleteDialog, deleteWhich) -> onDeleteCancel(deleteDialog, deleteWhich));

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(deleteDialog -> styleDeleteDialog(context, deleteDialog));
            dialog.show();
        }

        /**
         * Deletes by uid, closes the dialog, shows a toast and reloads so the row disappears.
         */
        private void deleteTask(String uid, Context context, DialogInterface dialog, int which) {
            taskAdapter.deleteRecord(uid);
            dialog.dismiss();
            FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));
            restartLoader();
        }

        private static void onDeleteCancel(DialogInterface dialog, int which) {
            dialog.cancel();
        }

        /**
         * The delete button gets the red colour and the cancel button the accent colour. Only the
         * cancel button gets side margins, which spaces the two buttons apart.
         */
        private static void styleDeleteDialog(Context context, DialogInterface dialogInterface) {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            Button cancelButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            Button deleteButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            cancelButton.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
            deleteButton.setBackgroundColor(context.getResources().getColor(R.color.account_red));
            cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
            deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 20, 0);
            cancelButton.setLayoutParams(params);
        }

        /**
         * Updates the shared calendar before writing the text, so the picker and the field stay in
         * step.
         */
        private void setDateField(EditText field, DatePicker view, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            FarmUtils.setDateText(field, calendar);
        }

        /**
         * The picker opens on the shared calendar's date. Its maximum is the current moment, so a
         * completion date cannot be set in the future.
         */
        private void showDatePicker(
                Context context,
                DatePickerDialog.OnDateSetListener dateListener,
                View view) {
            DatePickerDialog dialog = new DatePickerDialog(
                    context,
                    AlertDialog.THEME_HOLO_LIGHT,
                    dateListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            dialog.show();
        }

        /**
         * Writes the edited date and notes and always sets plan_status to DONE, whatever status
         * the record had. The update is keyed by the record's uid, then the dialog closes and the
         * list reloads.
         */
        private void saveTaskUpdate(
                EditText dateField,
                EditText notesField,
                TaskModel record,
                Context context,
                DialogInterface dialog,
                int which) {
            String date = dateField.getText().toString();
            String notes = notesField.getText().toString();
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("notes", notes);
            values.put("plan_status", PlanStatus.DONE.name());
            taskAdapter.updateRecord(record.getUid(), values);
            dialog.dismiss();
            FarmUtils.showSuccessToast(context.getString(R.string.title_updated));
            restartLoader();
        }

        private static void onMarkDoneCancel(DialogInterface dialog, int which) {
            dialog.cancel();
        }

        private static void styleMarkDoneDialog(Context context, DialogInterface dialogInterface) {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            Button cancelButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            Button saveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            cancelButton.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
            saveButton.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
            cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
            saveButton.setTextColor(context.getResources().getColor(R.color.bpWhite));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 20, 0);
            cancelButton.setLayoutParams(params);
        }

        /**
         * Opens the editor with only the task uid; unlike openTask, it adds no "duplicated" extra.
         */
        private void openEditTask(String uid, View view) {
            Intent intent = new Intent(getActivity(), CreateTaskActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("taskUid", uid);
            startActivity(intent);
        }

        /**
         * Builds the mark-done form in code, prefilled from the record. The date field is not
         * focusable, so a tap opens the date picker instead of the keyboard. Save passes both
         * fields to saveTaskUpdate.
         */
        private void showMarkDoneDialog(TaskModel record) {
            Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(30, 30, 30, 30);

            final EditText dateField = new EditText(context);
            final EditText notesField = new EditText(context);
            dateField.setLayoutParams(layoutParams);
            dateField.setFocusable(false);
            dateField.setHint("Date ... *");
            dateField.setText(record.getDate());
            notesField.setLayoutParams(layoutParams);
            notesField.setHint("Notes ...");
            notesField.setText(record.getNotes());
            notesField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            notesField.setMinLines(3);

            DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> setDateField(dateField, view, year,
                    month, day);
            dateField.setOnClickListener(view -> showDatePicker(context, date, view));

            layout.addView(dateField);
            layout.addView(notesField);
            builder.setView(layout);

            builder.setTitle(context.getString(R.string.title_mark_done));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save,
                    (saveDialog, saveWhich) -> saveTaskUpdate(dateField, notesField, record, context, saveDialog,
                            saveWhich));
            builder.setNegativeButton(R.string.cancel_add,
                    (cancelDialog, cancelWhich) -> onMarkDoneCancel(cancelDialog, cancelWhich));

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(markDoneDialog -> styleMarkDoneDialog(context, markDoneDialog));
            dialog.show();
        }

        /**
         * Resolves the row id to a uid and checks that the task exists before opening the editor.
         * The duplicate argument is passed on as the "duplicated" extra. Nothing opens if the
         * lookup returns no cursor.
         */
        public void openTask(final long id, boolean duplicate) {
            String uid = taskAdapter.getUID(id);
            Cursor cursor = taskAdapter.getTask(uid);
            if (cursor != null) {
                Intent intent = new Intent(getActivity(), CreateTaskActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("taskUid", uid);
                intent.putExtra("duplicated", duplicate);
                startActivity(intent);
                FarmUtils.closeCursor(cursor);
            }
        }

        /**
         * Each row reads only the uid from the list cursor and then fetches the full task from
         * TaskAdapter. If that fetch returns null, the row is hidden. Planting and field rows are
         * hidden when the task has none. PLANNED tasks get the accent colour and the shaded
         * button; any other status gets the primary colour and the plain button. taskId and
         * planStatus are stored on the holder for the popup menu.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, Cursor c) {
            String uid = c.getString(c.getColumnIndexOrThrow("uid"));
            selectedUid = uid;
            Cursor cursor = taskAdapter.getTask(uid);
            if (cursor != null) {

                TaskModel task = taskAdapter.buildModelInstance(cursor);

                viewHolder.itemView.setVisibility(View.VISIBLE);
                viewHolder.name.setText(task.getName());
                // populate planting data
                if (task.getPlanting() != null) {
                    viewHolder.plantingRow.setVisibility(View.VISIBLE);
                    viewHolder.planting.setText(task.getPlanting().getName());
                } else {
                    viewHolder.plantingRow.setVisibility(View.GONE);
                }

                // populate field data
                if (task.getField() != null) {
                    viewHolder.fieldRow.setVisibility(View.VISIBLE);
                    viewHolder.field.setText(task.getField().getName());
                } else {
                    viewHolder.fieldRow.setVisibility(View.GONE);
                }

                viewHolder.planStatus = task.getPlanStatus();
                viewHolder.date.setText(FarmUtils.toDisplayMonthDate(task.getDate()));
                viewHolder.notes.setText(task.getNotes());
                viewHolder.taskId = taskAdapter.getID(uid);
                viewHolder.plan.setText(FarmUtils.parseTaskStatus(task.getPlanStatus()).toString());
                if (PlanStatus.PLANNED.name().equals(task.getPlanStatus())) {
                    viewHolder.plan.setTextColor(getResources().getColor(R.color.theme_accent));
                    viewHolder.time.setBackgroundResource(R.drawable.btn_circle_shaded);
                } else {
                    viewHolder.plan.setTextColor(getResources().getColor(R.color.theme_primary));
                    viewHolder.time.setBackgroundResource(R.drawable.btn_circle);
                }

                viewHolder.itemView.setOnClickListener(
                        view -> openEditTask(uid, view));

                FarmUtils.closeCursor(cursor);
            } else {
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_task, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * Deletion is allowed only while sync_status equals SyncStatus.NOT_SYNCED. Any other
         * status gets a warning toast and no dialog.
         */
        public void confirmDelete(final long selectedID) {
            String uid = taskAdapter.getUID(selectedID);
            Cursor cursor = taskAdapter.getTask(uid);
            if (cursor != null) {
                String syncStatus = cursor
                        .getString(cursor.getColumnIndexOrThrow("sync_status"));

                if (!syncStatus.equals(SyncStatus.NOT_SYNCED.name())) {
                    FarmUtils.showWarningToast(
                            WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
                } else {
                    showDeleteConfirmDialog(uid);
                }
                FarmUtils.closeCursor(cursor);
            }
        }

        /**
         * Loads the full record by uid so the mark-done dialog can prefill its date and notes,
         * then closes the cursor.
         */
        public void markAsDone(final long selectedID) {
            String uid = taskAdapter.getUID(selectedID);
            Cursor cursor = taskAdapter.getTask(uid);
            if (cursor != null) {

                TaskModel record = taskAdapter.buildModelInstance(cursor);
                showMarkDoneDialog(record);
                FarmUtils.closeCursor(cursor);
            }
        }

        /**
         * The view fields are bound in the constructor. planStatus and taskId are set on each bind
         * and tell the popup menu which task it acts on.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            @BindView(R.id.name)
            TextView name;
            @BindView(R.id.field)
            TextView field;

            @BindView(R.id.plan)
            TextView plan;

            @BindView(R.id.time)
            ImageButton time;
            @BindView(R.id.planting)
            TextView planting;

            @BindView(R.id.plantingRow)
            TableRow plantingRow;

            @BindView(R.id.fieldRow)
            TableRow fieldRow;

            @BindView(R.id.date)
            TextView date;

            @BindView(R.id.notes)
            TextView notes;
            @BindView(R.id.options_menu)
            ImageView optionsMenu;

            String planStatus;
            long taskId;

            public ItemViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                // Stops at once if binding left the options button null, instead of failing later
                // on the first tap.
                Objects.requireNonNull(optionsMenu).setOnClickListener(this::showContextMenu);
            }

            /**
             * The mark-done item is hidden for tasks whose status is DONE, so a finished task
             * cannot be marked done again.
             */
            private void showContextMenu(View view) {
                PopupMenu contextMenu = new PopupMenu(requireActivity(), view);
                contextMenu.setOnMenuItemClickListener(this);
                contextMenu.getMenuInflater().inflate(R.menu.plan_context_menu,
                        contextMenu.getMenu());
                Menu popupMenu = contextMenu.getMenu();
                if (PlanStatus.DONE.name().equals(planStatus))
                    popupMenu.findItem(R.id.context_menu_mark_as_done).setVisible(false);
                contextMenu.show();
            }

            /**
             * Each action uses the taskId stored at the last bind. Unknown items return false so
             * the menu can handle them elsewhere.
             */
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.context_menu_mark_as_done:
                        markAsDone(taskId);
                        return true;
                    case R.id.context_menu_edit_income:
                        openTask(taskId, false);
                        return true;
                    case R.id.context_menu_duplicate:
                        openTask(taskId, true);
                        return true;
                    case R.id.context_menu_delete:
                        confirmDelete(taskId);
                        return true;
                    default:
                        return false;
                }
            }
        }
    }

    /**
     * Holds the filter values captured when onCreateLoader built it, so later changes to the
     * fragment's fields do not affect a load in progress. The four-argument constructor leaves
     * searchQuery null, which selects the plan-and-period query.
     */
    private static final class TaskListLoader extends DatabaseCursorLoader {
        private String searchQuery;
        String planStatus;
        private String startDate;
        private String endDate;

        public TaskListLoader(Context context, String searchQuery, String planStatus, String startDate,
                String endDate) {
            super(context);
            this.planStatus = planStatus;
            this.searchQuery = searchQuery;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public TaskListLoader(
                Context context,
                String planStatus,
                String startDate,
                String endDate) {
            super(context);
            this.planStatus = planStatus;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * Fetches the TaskAdapter instance again on each load. Non-blank search text uses
         * fetchByFilter, and anything else uses the status and date-range query with the captured
         * bounds, which may be null.
         */
        @Override
        public Cursor loadInBackground() {
            mDatabaseAdapter = TaskAdapter.getInstance();
            Cursor cursor;
            if (!FarmUtils.isBlank(searchQuery)) {
                cursor = ((TaskAdapter) mDatabaseAdapter).fetchByFilter(searchQuery);
            } else {
                cursor = ((TaskAdapter) mDatabaseAdapter).fetchAllRecordsByPlanAndPeriod(planStatus, startDate,
                        endDate);
            }

            // Watch the cursor for data changes
            if (cursor != null) {
                registerContentObserver(cursor);
            }

            return cursor;
        }

    }

}
