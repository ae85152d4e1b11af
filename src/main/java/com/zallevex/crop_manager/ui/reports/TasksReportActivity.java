/*
 * Shows tasks for a chosen period and field as an on-screen table, and can export the same
 * selection as a PDF. Three fields drive everything: `period` (a preset key),
 * `startDate`/`endDate` (used only by the custom range) and `fieldId`. Menu items, the field
 * spinner and the date-range dialog each update these and then call `updateReport`, which rebuilds
 * the title and table. `getPeriodDateRange` turns the period into a start and end date string for
 * both the table query and the title. PDF export first checks an app-level export permission and
 * storage permissions, and may detour through a permission request before `generateReport` runs.
 */
package com.zallevex.crop_manager.ui.reports;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import enums.EntityType;

import app.helper.FarmUtils;

import app.report.PdfReport;

import time.DateBuilder;

public class TasksReportActivity extends PasscodeActivity
        implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {
    /**
     * Spinner in the toolbar listing fields; choosing an entry changes `fieldId` and refreshes the
     * report.
     */
    @BindView(R.id.toolbar_spinner)
    CustomSearchableSpinner fieldSpinner;
    @BindView(R.id.report_title)
    TextView reportTitle;
    /**
     * Table that `fillTable` clears and refills on every `updateReport`.
     */
    @BindView(R.id.table_records_reductions)
    TableLayout tableLayoutReductions;
    TaskAdapter taskAdapter = TaskAdapter.getInstance();
    FieldAdapter fieldAdapter = FieldAdapter.getInstance();
    /**
     * Starts from the app-wide default period key, so the first render and the menu's checked item
     * follow that default until the user picks another.
     */
    String period = WalletApplication.getDefaultTasksReportsPeriod();
    /**
     * Set only by the custom date-range callback and cleared by every other menu preset;
     * `getPeriodDateRange` reads them only for "group_by_custom".
     */
    String startDate = null, endDate = null;
    /**
     * Sentinel meaning no single field is chosen; `generateReport` then leaves the field name
     * blank, and the value is passed unchanged to the task queries.
     */
    String fieldId = "default";
    /**
     * Filled by `populateSpinnerFromCursor`; `getSelectedKey` reads a key back from it for the
     * chosen spinner row, and `onCreate` looks up the label stored under "default", so keys act as
     * field ids and values as spinner labels.
     */
    LinkedHashMap<String, String> fieldIdsByName = new LinkedHashMap<>();
    List<String> fieldNames = new ArrayList<>();
    private PdfReport reportBuilder;

    // True when neither storage permission has been granted
    private boolean hasStoragePermissions() {
        // `printPdf` relies on this: a false result (at least one permission granted) sends it
        // straight to `generateReport`.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the PDF for the current period and field filter and opens it; the `PdfReport` calls
     * run in a fixed order: create, add content, close, then open.
     */
    private void generateReport() {
        FarmUtils.showToast("Generating report ....");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The defaults ask the user to set these values, so a missing preference shows up as that
        // prompt in the PDF header.
        String farmName = prefs.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String location = prefs.getString(getString(R.string.exported_farm_location),
                "Set farm location under app settings!");

        String fieldNameText = "";

        // A field lookup is done only for a real field id; with "default" the title line reads
        // "Field: " followed by nothing.
        if (!"default".equals(fieldId)) {
            Cursor fieldCursor = fieldAdapter.getField(fieldId);

            if (fieldCursor != null) {
                fieldNameText = fieldCursor.getString(fieldCursor.getColumnIndexOrThrow("name"));
            }

            // Closed outside the null check; the shown code passes it to `closeCursor` even when
            // null.
            FarmUtils.closeCursor(fieldCursor);
        }

        // Reuses the on-screen title text, so the PDF heading and the activity heading describe
        // the same period.
        String reportTitle = getReportTitle(startDate, endDate);

        // Prepare Report Builder
        reportBuilder = new PdfReport(this.getApplicationContext());
        // Must run before any add call so the document exists to write into.
        reportBuilder.createPdf();

        // Add Report Details
        reportBuilder.addLogo();
        reportBuilder.setMetadata("Tasks Report", "Tasks Report", "My Crop Manager");

        reportBuilder.addTitle(
                farmName + "\n" + location,
                "Tasks Report\n  Field: " + fieldNameText + "\n" + reportTitle,
                FarmUtils.currentDateTimeString()
        );

        // Six column names for `addTable`; the cursor from `getTasksByPeriod` supplies the rows,
        // unlike the three-column on-screen table, which is filled from `getTasks`.
        String[] headers = { "Date", "Name", "Field", "Planting", "Status", "Notes" };
        Cursor tasksCursor = queryTasksForPeriod();
        reportBuilder.addTable(headers, tasksCursor);

        reportBuilder.addWebsite();
        // Closed before `openReport` so the file is complete when the viewer opens it.
        reportBuilder.closeDocument();

        reportBuilder.openReport(this);
    }

    /**
     * Maps a period key to a two-element {start, end} array of date strings. Presets go through
     * `FarmUtils.dateRangeForPreset` with the code listed for each key, "group_by_custom" returns
     * the stored dates as given, and "group_by_all" or any unknown key returns {null, null}. The
     * result always has length 2, so callers index [0] and [1] without checks.
     */
    static String[] getPeriodDateRange(String period, String startDate, String endDate) {
        switch (period) {
            case "group_by_7_days":
                return FarmUtils.dateRangeForPreset(-1);
            case "last_2_days":
                return FarmUtils.dateRangeForPreset(-2);

            case "due_2_days":
                return FarmUtils.dateRangeForPreset(-5);
            case "due_7_days":
                return FarmUtils.dateRangeForPreset(-6);
            case "due_14_days":
                return FarmUtils.dateRangeForPreset(-7);
            case "due_21_days":
                return FarmUtils.dateRangeForPreset(-8);

            case "group_by_last_month":
                return FarmUtils.dateRangeForPreset(0);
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
            case "group_by_last_3_years":
                return FarmUtils.dateRangeForPreset(16);
            case "group_by_last_6_years":
                return FarmUtils.dateRangeForPreset(17);

            // Both values can still be null here if the range dialog was dismissed without a
            // choice, since the menu handler clears them before showing it.
            case "group_by_custom":
                return new String[] { startDate, endDate };

            case "due_today":
                return FarmUtils.dateRangeForPreset(-4);

            // Unknown keys fall through here as well, so a misspelled period quietly means no date
            // bounds rather than an error.
            case "group_by_all":
            default:
                return new String[] { null, null };
        }
    }

    /**
     * The PDF query uses the same range as the on-screen table, so both reflect the same period.
     */
    private Cursor queryTasksForPeriod() {
        String[] range = getPeriodDateRange(period, startDate, endDate);
        String p1 = range[0];
        String p2 = range[1];

        return taskAdapter.getTasksByPeriod(p1, p2, fieldId);
    }

    /**
     * Invoked from the rationale dialog's positive button; 200 is the request code that
     * `onRequestPermissionsResult` checks.
     */
    private void onPermissionDialogOk(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                200);
    }

    /**
     * Rebuilds the table from scratch: a bold header row, then one row per task showing the
     * display date, the task name and the field name. `range` is the {start, end} pair from
     * `getPeriodDateRange`.
     */
    private void fillTable(TableLayout table, String[] range) {
        table.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        // The query filters by the range bounds and `fieldId`; the shown code passes null bounds
        // through unchanged for "group_by_all".
        Cursor taskCursor = taskAdapter.getTasks(range[0], range[1], fieldId);

        // Header row
        View headerRow = inflater.inflate(R.layout.row_treatments_sheet, table, false);
        ((TextView) headerRow.findViewById(R.id.month)).setText("Date");
        ((TextView) headerRow.findViewById(R.id.month)).setTypeface(Typeface.DEFAULT_BOLD);

        TextView labelCol = headerRow.findViewById(R.id.total);
        TextView valueCol = headerRow.findViewById(R.id.consumed);

        labelCol.setTextColor(getResources().getColor(R.color.theme_primary));
        valueCol.setTextColor(getResources().getColor(R.color.theme_primary));
        labelCol.setText("Name");
        valueCol.setText("Field");
        valueCol.setTypeface(Typeface.DEFAULT_BOLD);
        labelCol.setTypeface(Typeface.DEFAULT_BOLD);

        table.addView(headerRow);

        // Data rows
        while (taskCursor.moveToNext()) {

            String name = taskCursor.getString(taskCursor.getColumnIndexOrThrow("name"));
            String date = taskCursor.getString(taskCursor.getColumnIndexOrThrow("date"));
            String fId = taskCursor.getString(taskCursor.getColumnIndexOrThrow("field_id"));

            // Stays null and gives an empty field name when the task has no field id.
            Cursor fieldCursor = null;
            String fieldName = "";

            if (!FarmUtils.isBlank(fId)) {
                fieldCursor = fieldAdapter.getField(fId);
            }

            if (fieldCursor != null) {
                fieldName = fieldCursor.getString(fieldCursor.getColumnIndexOrThrow("name"));
                // Closed inside the branch, and the lookup runs before the blank-name check below,
                // so a skipped task still has its field cursor closed.
                FarmUtils.closeCursor(fieldCursor);
            }

            // Tasks with a blank name are left out of the table entirely, and no empty rows are
            // drawn.
            if (FarmUtils.isBlank(name)) {
                continue;
            }

            View row = inflater.inflate(R.layout.row_treatments_sheet, table, false);
            ((TextView) row.findViewById(R.id.month)).setText(FarmUtils.toDisplayMonthDate(date));
            ((TextView) row.findViewById(R.id.total)).setText(name);
            ((TextView) row.findViewById(R.id.consumed)).setText(fieldName);
            table.addView(row);
        }

        // Closed after the loop; an early exit from the loop would leave it open.
        FarmUtils.closeCursor(taskCursor);
    }

    /**
     * Generates immediately on API 33+ or when either storage permission is granted. If Android
     * asks for a rationale on both permissions, shows an explanation dialog whose OK button
     * requests them; otherwise it requests them directly. Either request's outcome arrives in
     * `onRequestPermissionsResult` with code 200.
     */
    private void checkPermissionsAndGenerate() {

        // From API 33 (TIRAMISU) on, these storage permissions are not checked at all and the
        // report is generated straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

            generateReport();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.permission_necessary));
            builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            builder.setPositiveButton(
                    android.R.string.yes,
                    (dialog, which) -> onPermissionDialogOk(dialog, which));
            AlertDialog dialog = builder.create();
            dialog.show();
            Log.e("", "permission denied, show dialog");

        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE },
                    200);
        }
    }

    /**
     * Called by the range picker. The end date is moved back one day before storing, so a returned
     * end of the 11th is saved as the 10th; both are stored as ISO strings and the report
     * refreshes at once.
     */
    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(endDate);
        calEnd.add(Calendar.DAY_OF_MONTH, -1);
        this.startDate = FarmUtils.formatIsoDate(startDate);
        this.endDate = FarmUtils.formatIsoDate(calEnd.getTime());
        updateReport();
    }

    /**
     * Builds the heading as the `title_data` format filled with the period's label, followed for
     * most presets by "(start - end)" in display form. "group_by_all" and "due_today" show no
     * dates, and an unknown period gives an empty string. Null bounds become empty strings, so a
     * custom range with no dates renders as "( - )".
     */
    public String getReportTitle(String startDate, String endDate) {
        String[] range = getPeriodDateRange(period, startDate, endDate);
        String p1 = range[0];
        String p2 = range[1];
        System.out.println("p1: " + p1 + ", p2: " + p2);

        // Nulls come from "group_by_all" or an unset custom range and are shown as blanks instead
        // of going to the date formatter.
        p1 = (p1 == null) ? "" : FarmUtils.toDisplayMonthDate(p1);
        p2 = (p2 == null) ? "" : FarmUtils.toDisplayMonthDate(p2);

        String title = "";

        switch (period) {
            case "group_by_all":
                title = String.format(getString(R.string.title_data), getString(R.string.period_all));
                break;

            case "group_by_7_days":
                title = String.format(getString(R.string.title_data), getString(R.string.period_7_days))
                        + " \n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_month":
                title = String.format(getString(R.string.title_data), getString(R.string.period_current_month))
                        + " \n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_last_month":
                title = String.format(getString(R.string.title_data), getString(R.string.period_last_month))
                        + " \n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_3_months":
                title = String.format(getString(R.string.title_data), getString(R.string.period_3_months))
                        + " \n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_6_months":
                title = String.format(getString(R.string.title_data), getString(R.string.period_6_months))
                        + "\n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_12_months":
                title = String.format(getString(R.string.title_data), getString(R.string.period_12_months))
                        + "\n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_last_year":
                title = String.format(getString(R.string.title_data), getString(R.string.period_last_year))
                        + "\n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_last_3_years":
                title = String.format(getString(R.string.title_data), getString(R.string.period_last_3_years))
                        + "\n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_last_6_years":
                title = String.format(getString(R.string.title_data), getString(R.string.period_last_6_years))
                        + "\n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_current_year":
                title = String.format(getString(R.string.title_data), getString(R.string.period_current_year))
                        + "\n(" + p1 + " - " + p2 + ")";
                break;

            case "group_by_custom":
                title = String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range))
                        + "\n(" + p1 + " - " + p2 + ")";
                break;

            // Upcoming Due Tasks
            case "due_today":
                title = String.format(getString(R.string.title_data), getString(R.string.due_today));
                break;

            case "due_2_days":
                title = String.format(getString(R.string.title_data), getString(R.string.due_2_days))
                        + "\n (" + p1 + " - " + p2 + ")";
                break;

            case "due_7_days":
                title = String.format(getString(R.string.title_data), getString(R.string.due_7_days))
                        + "\n (" + p1 + " - " + p2 + ")";
                break;

            case "due_14_days":
                title = String.format(getString(R.string.title_data), getString(R.string.due_14_days))
                        + "\n (" + p1 + " - " + p2 + ")";
                break;

            case "due_21_days":
                title = String.format(getString(R.string.title_data), getString(R.string.due_21_days))
                        + "\n (" + p1 + " - " + p2 + ")";
                break;
        }

        return title;
    }

    /**
     * Binds views, sets up the toolbar, fills the field spinner from every field record, selects
     * the "default" entry and draws the first report. The spinner listener is attached before
     * `setSelection` so the selection change goes through the same path as a user choice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_report);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.empty));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Assumes the support action bar exists right after `setSupportActionBar`; no null check
        // is made.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        Cursor allFields = FieldAdapter.getInstance().fetchAllRecords();

        FarmUtils.populateSpinnerFromCursor(
                fieldIdsByName,
                fieldNames,
                fieldSpinner,
                allFields,
                getString(R.string.search_for_record),
                this,
                EntityType.FIELDS.name(),
                true);

        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The child view can be null before the spinner has laid out its rows; the
                // listener returns early in that case without changing `fieldId`.
                TextView selectedText = (TextView) adapterView.getChildAt(0);

                if (selectedText == null) {
                    return;
                }

                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);

                // Stores the selected key (the field id, or "default") that both the table and the
                // PDF query filter on.
                fieldId = FarmUtils.getSelectedKey(fieldIdsByName, fieldSpinner);

                updateReport();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Finds the spinner row whose label equals the one stored under "default", so the first
        // selection is the no-specific-field entry.
        int idx = FarmUtils.findLabelIndex(fieldSpinner, fieldIdsByName.get("default"));
        fieldSpinner.setSelection(idx);

        updateReport();
    }

    /**
     * Inflates the period menu, styles the "upcoming" and "past" headers with their own colour and
     * bold text, and ticks the item matching the current `period`.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_actions_detailed_with_plan, menu);
        MenuItem upcoming = menu.findItem(R.id.upcoming);

        SpannableString s = new SpannableString(getString(R.string.upcoming));
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_accent)), 0, s.length(),
                0);
        // A single bold span object is applied to both header strings.
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        s.setSpan(bss, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        upcoming.setTitle(s);

        MenuItem past = menu.findItem(R.id.past);

        s = new SpannableString(getString(R.string.past));
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_primary)), 0, s.length(),
                0);
        s.setSpan(bss, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        past.setTitle(s);
        checkPeriodMenuItem(menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stores the picked day in `startDate` as `Date.toString()` text, unlike the ISO form used by
     * `onDateRangeSelected`, and does not refresh the report.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        startDate = c.getTime().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every preset item checks itself, sets `period`, clears the custom dates and refreshes. The
     * custom item instead opens the range dialog and waits for `onDateRangeSelected` to refresh.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                setResult(RESULT_CANCELED);
                finish();

                // The activity is already finishing; the superclass still gets the event.
                return super.onOptionsItemSelected(item);

            case R.id.print_pdf:
                printPdf();
                return true;

            case R.id.group_by_7_days:
                item.setChecked(true);
                period = "group_by_7_days";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_month:
                item.setChecked(true);
                period = "group_by_month";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_last_month:
                item.setChecked(true);
                period = "group_by_last_month";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_3_months:
                item.setChecked(true);
                period = "group_by_3_months";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_6_months:
                item.setChecked(true);
                period = "group_by_6_months";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_12_months:
                item.setChecked(true);
                period = "group_by_12_months";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_last_year:
                item.setChecked(true);
                period = "group_by_last_year";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_last_3_years:
                item.setChecked(true);
                period = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_last_6_years:
                item.setChecked(true);
                period = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_current_year:
                item.setChecked(true);
                period = "group_by_current_year";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.group_by_custom:
                item.setChecked(true);
                period = "group_by_custom";
                startDate = null;
                endDate = null;
                DateBuilder now = new DateBuilder();
                // Earliest selectable instant for the range picker, in epoch milliseconds; the
                // latest is one year from now.
                long start = 1577826000000L;

                // The report is not refreshed here: the title and table update only when the
                // dialog calls back with a range.
                DateRangePickerDialogFragment
                        .newInstance(start, now.addYears(1).toDate().getTime(), this)
                        .show(getSupportFragmentManager(), "range_dialog");
                return true;

            case R.id.group_by_all:
                item.setChecked(true);
                period = "group_by_all";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            // Upcoming-due cases
            case R.id.due_today:
                item.setChecked(true);
                period = "due_today";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.due_2_days:
                item.setChecked(true);
                period = "due_2_days";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.due_7_days:
                item.setChecked(true);
                period = "due_7_days";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.due_14_days:
                item.setChecked(true);
                period = "due_14_days";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            case R.id.due_21_days:
                item.setChecked(true);
                period = "due_21_days";
                startDate = null;
                endDate = null;
                updateReport();
                return true;

            default:
                // Returning false leaves unhandled items to other handlers.
                return false;
        }
    }

    /**
     * Handles request code 200 from both request paths. Every result must be granted for
     * `generateReport` to run; anything else, including empty arrays from a cancelled request,
     * finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            boolean allPermissionGranted = false;
            if (permissions.length > 0 && grantResults.length > 0) {
                allPermissionGranted = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) continue;
                    allPermissionGranted = false;
                    break;
                }
            }

            if (allPermissionGranted) {
                generateReport();
            } else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Export requires the app-level export permission first; without it only a warning toast
     * naming the permission is shown.
     */
    public void printPdf() {
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            // If either storage permission is already granted this goes straight to generation;
            // otherwise `checkPermissionsAndGenerate` decides between generating, explaining or
            // requesting.
            if (!hasStoragePermissions()) {
                generateReport();
            } else {
                checkPermissionsAndGenerate();
            }
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
        }
    }

    /**
     * Recomputes the date range from the current state each time, so the table always matches
     * `period` and the custom dates.
     */
    void refreshTable() {
        String[] range = getPeriodDateRange(period, startDate, endDate);
        fillTable(tableLayoutReductions, range);
    }

    // ---------------------------------------------------------------------
    // Check menu based on period
    // ---------------------------------------------------------------------
    void checkPeriodMenuItem(Menu menu) {
        // Starts at the "all" item so an unknown period still ticks an existing entry instead of
        // passing an unknown id to `findItem`.
        int menuId = R.id.group_by_all;

        switch (period) {
            case "group_by_all":
                menuId = R.id.group_by_all;
                break;

            case "group_by_7_days":
                menuId = R.id.group_by_7_days;
                break;

            case "group_by_month":
                menuId = R.id.group_by_month;
                break;
            case "group_by_last_month":
                menuId = R.id.group_by_last_month;
                break;

            case "group_by_3_months":
                menuId = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                menuId = R.id.group_by_6_months;
                break;
            case "group_by_12_months":
                menuId = R.id.group_by_12_months;
                break;

            case "group_by_current_year":
                menuId = R.id.group_by_current_year;
                break;
            case "group_by_last_year":
                menuId = R.id.group_by_last_year;
                break;
            case "group_by_last_3_years":
                menuId = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                menuId = R.id.group_by_last_6_years;
                break;

            case "group_by_custom":
                menuId = R.id.group_by_custom;
                break;

            // Upcoming due
            case "due_today":
                menuId = R.id.due_today;
                break;

            case "due_2_days":
                menuId = R.id.due_2_days;
                break;

            case "due_7_days":
                menuId = R.id.due_7_days;
                break;

            case "due_14_days":
                menuId = R.id.due_14_days;
                break;

            case "due_21_days":
                menuId = R.id.due_21_days;
                break;
        }

        // All mapped ids are expected to exist in the inflated menu; a missing one would give a
        // null item and fail at `setChecked`.
        MenuItem item = menu.findItem(menuId);
        item.setChecked(true);
    }

    /**
     * The single refresh path used by the spinner, the menu and the range dialog: title first,
     * then table, both read from the same state.
     */
    void updateReport() {
        reportTitle.setText(getReportTitle(startDate, endDate));
        refreshTable();
    }
}
