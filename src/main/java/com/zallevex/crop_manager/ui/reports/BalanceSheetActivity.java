/*
 * Shows a farm's income and expenses for a chosen period and field, and exports them as a PDF in
 * summary or detailed form. Menu items and the field spinner set reportPeriod, startDate, endDate
 * and fieldId, then call refreshReport, which redraws the title, both tables and the net figure.
 * Every query first resolves its date bounds through getPeriodDates. Filling the tables also fills
 * incomeTotals, expenseTotals and totals, and the summary export reads only those maps, so it
 * reflects the last refresh. Export checks an app-level permission first, then storage permissions
 * below Android 13, and resumes in onRequestPermissionsResult when a system request is needed.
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
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import enums.EntityType;

import app.helper.FarmUtils;

import app.report.PdfReportGenerator;

import time.DateBuilder;

/**
 * The range picker callback drives the custom period. The single-date callback only stores text in
 * startDate.
 */
public class BalanceSheetActivity extends PasscodeActivity implements DatePickerDialog.OnDateSetListener,
        DateRangePickerDialogFragment.DateRangeListener
{
    /**
     * onRequestPermissionsResult handles only results carrying this code and passes every other
     * code to the superclass.
     */
    private static final int REQUEST_WRITE_STORAGE = 200;

    /**
     * Bound in onCreate by ButterKnife. It shows the income total minus the expense total that
     * updateTotals computes straight from the adapters, not from the table row sums.
     */
    @BindView(R.id.total_liability_and_equity)
    TextView mNetWorth;
    /**
     * Emptied and refilled with harvest, category and other income rows plus a total row on every
     * refresh.
     */
    @BindView(R.id.table_assets)
    TableLayout mIncomeTabLayout;
    /**
     * Emptied and refilled with category and other expense rows plus a total row on every refresh.
     */
    @BindView(R.id.table_liabilities)
    TableLayout mExpensesTabLayout;
    @BindView(R.id.report_title)
    TextView reportTitle;
    @BindView(R.id.toolbar_spinner)
    CustomSearchableSpinner fieldSpinner;
    /**
     * A new generator is created on each export, so no document state carries over between
     * exports.
     */
    private PdfReportGenerator reportBuilder;

    /**
     * Maps a row label to its amount text for the summary PDF. It is recreated by
     * populateIncomeTable on each refresh, and insertion order is the on-screen order.
     */
    Map<String, String> incomeTotals;
    /**
     * Recreated in populateIncomeTable, not in populateExpenseTable, so the expense table must be
     * filled after the income table in the same refresh.
     */
    Map<String, String> expenseTotals;
    /**
     * Holds the keys "income_total" and "expenses_total", written by the two table builders and
     * passed to the summary table.
     */
    Map<String, String> totals;
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    IncomeCategoryAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();

    /**
     * A "group_by_..." key that is matched in getPeriodDates, buildReportTitle and
     * checkSelectedPeriod. An unmatched key behaves like "group_by_all" for dates and menu checks,
     * but gives an empty title.
     */
    String reportPeriod = WalletApplication.getDefaultReportsPeriod(); //recall last group pref
    /**
     * Used only by the custom period. Each other period choice resets both dates to null.
     */
    String startDate = null;
    String endDate = null;
    /**
     * "default" is the key for the spinner's default entry. With it, the detailed export skips the
     * field-name lookup.
     */
    String fieldId = "default";
    /**
     * Field key to display label, filled from the field records in onCreate; the linked map keeps
     * the spinner order.
     */
    LinkedHashMap<String, String> fieldIds = new LinkedHashMap<>();
    List<String> fieldNames = new ArrayList<>();
    /**
     * Set by the two PDF menu items before exporting. It also decides which export runs after a
     * permission grant.
     */
    private boolean summaryMode = true; // default

    /**
     * Returns true only when both write and read storage are not granted. If either one is
     * granted, it returns false and exportReport exports at once.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Routes an export according to the Android release and the storage grants. On every path it
     * exports only when it does not stop to show the rationale dialog or a permission request.
     */
    private void requestStoragePermissionAndExport() {
        // On Android 13 and above no storage permission is requested. Summary mode returns after
        // exporting here, while detailed mode falls through to exportDetailedReport at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // No WRITE_EXTERNAL_STORAGE permission needed on Android 13+
            if (summaryMode) {
                exportSummaryReport();
                return;
            }
        } else {
            // < Android 13, request classic permissions
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // The rationale dialog appears only when both permissions report that a rationale
                // should be shown. Its positive button sends the same request as the else branch.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(getString(R.string.permission_necessary));
                    alertBuilder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                    alertBuilder.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        onPermissionDialogConfirm(dialogInterface, i);
                    });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                    Log.e("", "permission denied, show dialog");
                } else {
                    ActivityCompat.requestPermissions(BalanceSheetActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                }
                // Returning here leaves the export to onRequestPermissionsResult, which runs it
                // once every requested permission is granted.
                return;
            }

            if (summaryMode) {
                exportSummaryReport();
                return;
            }
        }

        // Reached in detailed mode either on Android 13 and above, or below it when at least one
        // storage permission is already granted.
        exportDetailedReport();
    }

    /**
     * Builds the transactions PDF from live income and expense cursors for the current period and
     * field, then opens it.
     */
    private void exportDetailedReport() {
        FarmUtils.showToast("Generating report ....");

        //prepare the header elements
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BalanceSheetActivity.this);
        // When the farm name or location preference is unset, the fallback prompt text appears in
        // the PDF header.
        String exportedFarmName = sp.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String exportedFarmLocation = sp.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        String title = exportedFarmName + "\n" + exportedFarmLocation;

        String fieldName = "";

        // A field name is looked up only for a specific field. With "default" the subtitle reads
        // "Field: " followed by nothing.
        if (!"default".equals(fieldId)) {
            Cursor fieldCursor = FieldAdapter.getInstance().getField(fieldId);
            // A null cursor leaves fieldName empty. closeCursor is still called with whatever the
            // lookup returned.
            if (fieldCursor != null) {
                fieldName = fieldCursor.getString(
                        fieldCursor.getColumnIndexOrThrow("name")
                );
            }
            FarmUtils.closeCursor(fieldCursor);
        }

        // The subtitle's period line comes from buildReportTitle, so it matches the on-screen
        // title for the same period and dates.
        String subTitle = "Transactions Report\nField: " + fieldName + "\n" + buildReportTitle(startDate, endDate);
        String publishDate = FarmUtils.currentDateTimeString();

        // The generator calls run in this order: createDocument first, content blocks next,
        // closeDocument before openReport.
        reportBuilder = new PdfReportGenerator(getApplicationContext());
        reportBuilder.createDocument();
        reportBuilder.addLogo();
        reportBuilder.setDocumentInfo("Transactions Report", "Transactions Report", "My Crop Manager");
        reportBuilder.addTitleBlock(title, subTitle, publishDate);

        //incomes table
        String[] incomeSheetTableHeaders = new String[]{"Date", "Source", "Amount", "Customer", "Notes"};
        // getIncomeCursor resolves the period bounds again, so the table covers the same range as
        // the title.
        reportBuilder.addIncomeTable(incomeSheetTableHeaders, getIncomeCursor());

        //expenses table
        reportBuilder.endDocument();

        String[] expenseSheetTableHeaders = new String[]{"Date", "Name", "Amount", "Notes"};
        // The expense rows come from getExpenseCursor, which uses the same period resolution and
        // fieldId as the income table.
        reportBuilder.addExpenseTable(expenseSheetTableHeaders, getExpenseCursor());

        reportBuilder.addFooterLink();
        reportBuilder.closeDocument();
        reportBuilder.openReport(BalanceSheetActivity.this);
    }

    /**
     * Builds the summary PDF without querying the database. It uses the three maps filled by the
     * last refreshReport, so it shows whatever the screen last displayed.
     */
    private void exportSummaryReport() {
        FarmUtils.showToast("Generating report ....");

        //prepare the header elements
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BalanceSheetActivity.this);
        String exportedFarmName = sp.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String exportedFarmLocation = sp.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        String title = exportedFarmName + "\n" + exportedFarmLocation;
        String subTitle = "Transactions Summary\n" + buildReportTitle(startDate, endDate);
        String publishDate = FarmUtils.currentDateTimeString();


        reportBuilder = new PdfReportGenerator(getApplicationContext());
        reportBuilder.createDocument();
        reportBuilder.addLogo();
        reportBuilder.setDocumentInfo("Transactions Report", "Transactions Report", "My Crop Manager");
        reportBuilder.addTitleBlock(title, subTitle, publishDate);

        //summary table
        String[] summarySheetTableHeaders = new String[]{"Item", "Total"};

        // Income and expense rows appear in the maps' insertion order, followed by the entries of
        // the totals map.
        reportBuilder.addSummaryTable(summarySheetTableHeaders, incomeTotals, expenseTotals, totals);

        reportBuilder.addFooterLink();
        reportBuilder.closeDocument();
        reportBuilder.openReport(BalanceSheetActivity.this);
    }


    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * The picker's end date is treated as exclusive and moved back one day before formatting. For
     * example, an end of 10 March is stored as 9 March, and a start of 1 March stays as it is.
     */
    @Override
    public void onDateRangeSelected(Date start, Date end) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(end);
        cal.add(Calendar.DATE, -1);
        startDate = FarmUtils.formatIsoDate(start);
        endDate = FarmUtils.formatIsoDate(cal.getTime());

        // The stored dates are used only while reportPeriod is "group_by_custom". The custom menu
        // item sets that period before opening the picker.
        refreshReport();
    }

    /**
     * The local startDate and endDate shadow the fields and hold the resolved bounds. For preset
     * periods they are computed, not taken from the fields.
     */
    public Cursor getIncomeCursor() {
        String[] selectedDates = getPeriodDates(reportPeriod, startDate, endDate);
        String startDate = selectedDates[0];
        String endDate = selectedDates[1];

        return IncomeAdapter.getInstance().fetchIncomeByPeriod(startDate, endDate, fieldId);
    }

    /**
     * Same resolution as getIncomeCursor, but returns the expense rows for the period and fieldId.
     */
    private Cursor getExpenseCursor() {
        String[] selectedDates = getPeriodDates(reportPeriod, startDate, endDate);
        String startDate = selectedDates[0];
        String endDate = selectedDates[1];

        return ExpenseAdapter.getInstance().fetchExpensesByPeriod(startDate, endDate, fieldId);
    }

    /**
     * Builds the period label: a localized period name, plus the resolved start and end in
     * month-date form on a second line. Both the screen title and the PDF subtitle use it.
     */
    public String buildReportTitle(String sDate, String eDate) {

        String[] selectedDates = getPeriodDates(reportPeriod, sDate, eDate);
        String sDate1 = selectedDates[0];
        String eDate1 = selectedDates[1];

        // Writes the resolved bounds to standard output on every title build.
        System.out.println("p1: " + sDate1 + ", p2: " + eDate1);

        // Null bounds, as returned for "group_by_all", become empty labels instead of being
        // formatted.
        String labelStartDate = (sDate1 == null) ? "" : FarmUtils.toDisplayMonthDate(sDate1);
        String labelEndDate = (eDate1 == null) ? "" : FarmUtils.toDisplayMonthDate(eDate1);

        String in;
        // Each preset appends "(start - end)". "group_by_all" shows only the period name, and an
        // unmatched key returns an empty string.
        switch (reportPeriod) {
            case "group_by_current_year":
                in = String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_last_year":
                in = String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_last_3_years":
                in = String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_last_6_years":
                in = String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_12_months":
                in = String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_6_months":
                in = String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_3_months":
                in = String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_month":
                in = String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_last_month":
                in = String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_7_days":
                in = String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_custom":
                in = String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n(" + labelStartDate + " - " + labelEndDate + ")";
                break;
            case "group_by_all":
                in = String.format(getString(R.string.title_data), getString(R.string.period_all));
                break;
            default:
                in = "";
        }

        return in;
    }

    /**
     * Turns a period key into a two-element array of start and end date strings. Presets are
     * delegated to FarmUtils.dateRangeForPreset with the integer code written in each case.
     */
    static String[] getPeriodDates(String period, String startDate, String endDate) {

        switch (period) {
            case "group_by_12_months":
                return FarmUtils.dateRangeForPreset(12);
            case "group_by_month":
                return FarmUtils.dateRangeForPreset(1);
            case "group_by_last_month":
                return FarmUtils.dateRangeForPreset(0);
            case "group_by_7_days":
                return FarmUtils.dateRangeForPreset(-1);
            case "group_by_3_months":
                return FarmUtils.dateRangeForPreset(3);
            case "group_by_6_months":
                return FarmUtils.dateRangeForPreset(6);
            case "group_by_last_year":
                return FarmUtils.dateRangeForPreset(15);
            case "group_by_last_3_years":
                return FarmUtils.dateRangeForPreset(16);
            case "group_by_last_6_years":
                return FarmUtils.dateRangeForPreset(17);
            case "group_by_current_year":
                return FarmUtils.dateRangeForPreset(14);
            // The custom period returns the caller's dates unchanged. Both are null until
            // onDateRangeSelected runs after a menu choice.
            case "group_by_custom":
                return new String[]{startDate, endDate};
            // "group_by_all" and any unmatched key give null bounds, which are passed to the
            // adapters as they are.
            default:
                return new String[]{null, null};
        }
    }

    /**
     * Sets up the toolbar and the field spinner, then draws the report once with the remembered
     * period and the default field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_sheet);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_transactions_report));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        //populate fields
        Cursor fieldCursor = FieldAdapter.getInstance().fetchAllRecords();
        // Fills fieldIds and fieldNames from the field cursor and attaches the resulting entries
        // to the spinner.
        FarmUtils.populateSpinnerFromCursor(fieldIds, fieldNames,
                fieldSpinner, fieldCursor,
                getString(R.string.search_for_record), this, EntityType.FIELDS.name(), true);

        // Each selection colours the shown label white, stores the chosen key in fieldId and
        // redraws the report.
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first child is the displayed label. When it is null, neither fieldId nor the
                // report is updated.
                TextView textView = (TextView) parent.getChildAt(0);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                    fieldId = FarmUtils.getSelectedKey(fieldIds, fieldSpinner);
                    refreshReport();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Selects the spinner entry whose label is the one stored under the "default" key.
        int selectionPosition = FarmUtils.findLabelIndex(fieldSpinner, fieldIds.get("default"));
        fieldSpinner.setSelection(selectionPosition);

        // This explicit refresh draws the report even if setting the selection does not call the
        // listener.
        refreshReport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_actions_detailed_summary, menu);
        // Checks the menu item matching reportPeriod, so the remembered period appears selected
        // when the menu opens.
        checkSelectedPeriod(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stores the picked day as Date.toString() text in startDate. It leaves endDate alone and does
     * not refresh; ranges arrive through onDateRangeSelected instead.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        startDate = cal.getTime().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each period item checks itself, sets reportPeriod, clears the custom dates and redraws. The
     * PDF items set summaryMode and start an export.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                // The Up arrow closes the screen with a cancelled result.
                setResult(RESULT_CANCELED);
                finish();
                return super.onOptionsItemSelected(item);


            case R.id.group_by_7_days:
                item.setChecked(true);
                reportPeriod = "group_by_7_days";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_month:
                item.setChecked(true);
                reportPeriod = "group_by_month";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_last_month:
                item.setChecked(true);
                reportPeriod = "group_by_last_month";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_3_months:
                item.setChecked(true);
                reportPeriod = "group_by_3_months";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_6_months:
                item.setChecked(true);
                reportPeriod = "group_by_6_months";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_12_months:
                item.setChecked(true);
                reportPeriod = "group_by_12_months";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_last_year:
                item.setChecked(true);
                reportPeriod = "group_by_last_year";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_last_3_years:
                item.setChecked(true);
                reportPeriod = "group_by_last_3_years";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_last_6_years:
                item.setChecked(true);
                reportPeriod = "group_by_last_6_years";
                startDate = endDate = null;
                refreshReport();
                return true;

            case R.id.group_by_current_year:
                item.setChecked(true);
                reportPeriod = "group_by_current_year";
                startDate = endDate = null;
                refreshReport();
                return true;

            // The custom item does not refresh here. The range picker's callback stores the dates
            // and refreshes. The picker is bounded by a fixed earliest time in milliseconds and by
            // the start of the day one month from now.
            case R.id.group_by_custom:
                item.setChecked(true);
                reportPeriod = "group_by_custom";
                startDate = endDate = null;
                final DateBuilder dateCalculator1 = new DateBuilder();
                DateRangePickerDialogFragment.newInstance(1577826000000L, dateCalculator1.addMonths(1).startOfDay().getTime(), this)
                        .show(getSupportFragmentManager(), "range_dialog");
                return true;

            case R.id.group_by_all:
                item.setChecked(true);
                reportPeriod = "group_by_all";
                startDate = endDate = null;
                refreshReport();
                return true;

            // summaryMode must be set before exportReport, because both the export and a later
            // permission result read it.
            case R.id.pdf_detailed:
                summaryMode = false;
                item.setChecked(true); // highlight this option
                exportReport();
                return true;

            case R.id.pdf_summary:
                summaryMode = true;
                item.setChecked(true); // highlight this option
                exportReport();
                return true;

            default:
                // Returning false leaves unhandled items to other handlers.
                return false;
        }
    }

    /**
     * Handles only REQUEST_WRITE_STORAGE. The export runs only when the result arrays are
     * non-empty and every entry is granted; otherwise the screen closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // Empty arrays, as for an interrupted request, skip the export and reach finish. So
            // does one denied entry out of two, for example.
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    if (summaryMode) {
                        exportSummaryReport();
                    } else {
                        exportDetailedReport();
                    }
                    return;
                }
            }
            finish();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends the same two-permission request as the direct path, so the result arrives in
     * onRequestPermissionsResult.
     */
    private void onPermissionDialogConfirm(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(BalanceSheetActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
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
     * Entry point for both PDF menu items. It checks the app-level export permission, then either
     * exports at once or goes through the storage permission flow.
     */
    public void exportReport() {

        // Without the app-level export permission, only a warning naming the missing permission
        // label is shown and nothing is exported.
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            // Exports directly when at least one storage permission is granted. When both are
            // denied, requestStoragePermissionAndExport decides by Android release.
            if (!hasStoragePermissions()) {
                if (summaryMode) {
                    exportSummaryReport();
                } else {
                    exportDetailedReport();
                }
            } else {
                requestStoragePermissionAndExport();
            }
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
        }
    }

    /**
     * Computes the net figure from adapter totals and rebuilds both tables for the current period
     * and field.
     */
    void updateTotals() {

        String[] selectedDates = getPeriodDates(reportPeriod, startDate, endDate);
        String sDate = selectedDates[0];
        String eDate = selectedDates[1];

        // Expenses sum two adapter totals (category and other). Income sums three (category, other
        // and harvest), matching the three income row groups.
        double totalExpense = expenseAdapter.getCategoryExpenseTotal(sDate, eDate, fieldId) + expenseAdapter.getOtherExpenseTotal(sDate, eDate, fieldId);
        double totalIncome = incomeAdapter.getCategoryIncomeTotal(sDate, eDate, fieldId) + incomeAdapter.getOtherIncomeTotal(sDate, eDate, fieldId) +
                incomeAdapter.getHarvestIncomeTotal(sDate, eDate, fieldId);

        // The income table runs first because it recreates all three maps, which the expense table
        // then writes into.
        populateIncomeTable(mIncomeTabLayout, getPeriodDates(reportPeriod, startDate, endDate));
        populateExpenseTable(mExpensesTabLayout, getPeriodDates(reportPeriod, startDate, endDate));
        // The net figure can be negative; for example, income 1200 and expenses 1500 give -300.
        FarmUtils.setCurrencyText(mNetWorth, totalIncome - totalExpense);
    }

    /**
     * Maps reportPeriod to its menu item id and checks that item. "group_by_all" and any unmatched
     * key both select the "all" item.
     */
    void checkSelectedPeriod(Menu menu) {
        int idOfSelectedItemInMenu;
        switch (reportPeriod) {
            case "group_by_12_months":
                idOfSelectedItemInMenu = R.id.group_by_12_months;
                break;
            case "group_by_month":
                idOfSelectedItemInMenu = R.id.group_by_month;
                break;
            case "group_by_last_month":
                idOfSelectedItemInMenu = R.id.group_by_last_month;
                break;
            case "group_by_7_days":
                idOfSelectedItemInMenu = R.id.group_by_7_days;
                break;
            case "group_by_3_months":
                idOfSelectedItemInMenu = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                idOfSelectedItemInMenu = R.id.group_by_6_months;
                break;
            case "group_by_last_year":
                idOfSelectedItemInMenu = R.id.group_by_last_year;
                break;
            case "group_by_last_3_years":
                idOfSelectedItemInMenu = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                idOfSelectedItemInMenu = R.id.group_by_last_6_years;
                break;
            case "group_by_current_year":
                idOfSelectedItemInMenu = R.id.group_by_current_year;
                break;
            case "group_by_custom":
                idOfSelectedItemInMenu = R.id.group_by_custom;
                break;
            default:
                idOfSelectedItemInMenu = R.id.group_by_all;
        }

        MenuItem menuItem = menu.findItem(idOfSelectedItemInMenu);
        // findItem returns the item from the inflated report menu, which must contain every id
        // listed above.
        menuItem.setChecked(true);
    }

    /**
     * The single redraw path after any change to the period, the dates or the field. The title is
     * set before the tables are rebuilt.
     */
    void refreshReport() {
        reportTitle.setText(buildReportTitle(startDate, endDate));
        updateTotals();
    }

    /**
     * Appends one row per expense category, then one per other expense, then a bold total row.
     * Each row is also recorded in expenseTotals, and the total in totals.
     */
    private void populateExpenseTable(TableLayout expenseTabLayout, String[] periodDates) {
        LayoutInflater inflater = getLayoutInflater();

        expenseTabLayout.removeAllViews();

        Cursor categoryExpenseSheetCursor = expenseAdapter.getCategoryExpenseSheet(
                periodDates[0],
                periodDates[1],
                fieldId);

        double sum = 0;
        // Each row carries a category id and its summed amount. The id is turned into a display
        // name with a separate category lookup.
        while (categoryExpenseSheetCursor.moveToNext()) {
            String categoryId = categoryExpenseSheetCursor.getString(categoryExpenseSheetCursor.getColumnIndexOrThrow("category_id"));
            double amount = categoryExpenseSheetCursor.getDouble(categoryExpenseSheetCursor.getColumnIndexOrThrow("total"));
            sum += amount;

            Cursor c1 = expenseCategoryAdapter.getExpenseCategory(categoryId);
            String categoryName = expenseCategoryAdapter.buildModelInstance(c1).getName();
            FarmUtils.closeCursor(c1);

            View view = inflater.inflate(R.layout.row_balance_sheet, expenseTabLayout, false);

            TextView accountName = view.findViewById(R.id.account_name);
            accountName.setText(categoryName);

            TextView accountBalance = view.findViewById(R.id.account_balance);
            FarmUtils.setCurrencyTextNoSymbol(accountBalance, amount, true);
            expenseTabLayout.addView(view);

            // Amounts are stored as Java double text, for example 1500.0 becomes "1500.0". A
            // repeated name replaces the earlier amount in the map, while the table and the sum
            // keep both rows.
            expenseTotals.put(categoryName, amount + "");
        }
        FarmUtils.closeCursor(categoryExpenseSheetCursor);

        // Other expenses are grouped by their own name column, so no category lookup is needed.
        Cursor otherExpenseSheetCursor = expenseAdapter.getOtherExpenseSheet(
                periodDates[0],
                periodDates[1],
                fieldId);

        while (otherExpenseSheetCursor.moveToNext()) {
            String title = otherExpenseSheetCursor.getString(otherExpenseSheetCursor.getColumnIndexOrThrow("name"));
            double amount = otherExpenseSheetCursor.getDouble(otherExpenseSheetCursor.getColumnIndexOrThrow("total"));
            sum += amount;

            View view = inflater.inflate(R.layout.row_balance_sheet, expenseTabLayout, false);

            TextView accountName = view.findViewById(R.id.account_name);
            accountName.setText(title);

            TextView accountBalance = view.findViewById(R.id.account_balance);
            FarmUtils.setCurrencyTextNoSymbol(accountBalance, amount, true);
            expenseTabLayout.addView(view);

            expenseTotals.put(title, amount + "");
        }
        FarmUtils.closeCursor(otherExpenseSheetCursor);


        // The total row is inflated without being attached, so its layout params can be adjusted
        // before addView.
        View totalView = inflater.inflate(R.layout.row_simple_total, expenseTabLayout, false);
        TableLayout.LayoutParams lp = (TableLayout.LayoutParams) totalView.getLayoutParams();

        // Copy existing margins and only update top margin
        lp.setMargins(
                lp.leftMargin,
                20,  // new top margin in pixels
                lp.rightMargin,
                lp.bottomMargin
        );

        // Only the top margin changes, set to 20 pixels, to separate the total from the rows above
        // it.
        totalView.setLayoutParams(lp);

        TextView totalTitleTv = totalView.findViewById(R.id.account_name);
        totalTitleTv.setText(R.string.label_balance_sheet_total);
        totalTitleTv.setTypeface(null, Typeface.BOLD);

        TextView totalValueTv = totalView.findViewById(R.id.account_balance);
        totalValueTv.setTypeface(null, Typeface.BOLD);
        FarmUtils.setCurrencyText(totalValueTv, sum);
        // Only the expense total is drawn in the theme accent colour; the income total keeps its
        // default colour.
        totalValueTv.setTextColor(getResources().getColor(R.color.theme_accent));

        expenseTabLayout.addView(totalView);

        // The key is "expenses_total", while the income side uses "income_total". The summary
        // table reads these keys as they are written here.
        totals.put("expenses_total", sum + "");

        FarmUtils.closeCursor(categoryExpenseSheetCursor);
    }

    /**
     * Rebuilds the income table from three grouped queries (harvests per planting, income
     * categories, other incomes) plus a total row. It also resets all three report maps for the
     * current refresh.
     */
    private void populateIncomeTable(TableLayout incomeTabLayout, String[] periodDates) {

        incomeTabLayout.removeAllViews();
        // All three maps are replaced here, so the summary export never mixes rows from an earlier
        // period or field.
        incomeTotals = new LinkedHashMap<>();
        expenseTotals = new LinkedHashMap<>();
        totals = new LinkedHashMap<>();

        LayoutInflater inflater = getLayoutInflater();

        // Harvest income is summed per planting. Each planting id is resolved to its name for the
        // row label.
        Cursor harvestsIncomeSheetCursor = incomeAdapter.fetchHarvestIncomesSheet(
                periodDates[0],
                periodDates[1],
                fieldId);

        double sum = 0;
        while (harvestsIncomeSheetCursor.moveToNext()) {
            String plantingId = harvestsIncomeSheetCursor.getString(harvestsIncomeSheetCursor.getColumnIndexOrThrow("planting_id"));
            double amount = harvestsIncomeSheetCursor.getDouble(harvestsIncomeSheetCursor.getColumnIndexOrThrow("total"));
            sum += amount;

            // The planting lookup cursor is closed only after the row is built, because
            // buildModelInstance reads it.
            Cursor c1 = plantingAdapter.getPlanting(plantingId);
            String plantingName = plantingAdapter.buildModelInstance(c1).getName();

            View view = inflater.inflate(R.layout.row_balance_sheet, incomeTabLayout, false);

            TextView accountName = view.findViewById(R.id.account_name);
            accountName.setText(plantingName);

            TextView accountBalance = view.findViewById(R.id.account_balance);
            FarmUtils.setCurrencyTextNoSymbol(accountBalance, amount, true);
            incomeTabLayout.addView(view);
            FarmUtils.closeCursor(c1);

            incomeTotals.put(plantingName, amount + "");
        }


        // Category income rows are resolved to names through the income category adapter, as the
        // expense categories are.
        Cursor categoryIncomeSheetCursor = incomeAdapter.fetchCategoryIncomesSheet(
                periodDates[0],
                periodDates[1],
                fieldId);

        while (categoryIncomeSheetCursor.moveToNext()) {
            String categoryId = categoryIncomeSheetCursor.getString(categoryIncomeSheetCursor.getColumnIndexOrThrow("category_id"));
            double amount = categoryIncomeSheetCursor.getDouble(categoryIncomeSheetCursor.getColumnIndexOrThrow("total"));
            sum += amount;

            Cursor c1 = incomeCategoryAdapter.getIncomeCategory(categoryId);
            String categoryName = incomeCategoryAdapter.buildModelInstance(c1).getName();

            View view = inflater.inflate(R.layout.row_balance_sheet, incomeTabLayout, false);

            TextView accountName = view.findViewById(R.id.account_name);
            accountName.setText(categoryName);

            TextView accountBalance = view.findViewById(R.id.account_balance);
            FarmUtils.setCurrencyTextNoSymbol(accountBalance, amount, true);
            incomeTabLayout.addView(view);
            FarmUtils.closeCursor(c1);

            incomeTotals.put(categoryName, amount + "");
        }

        // Other incomes are grouped by name and listed without a lookup.
        Cursor otherIncomeSheetCursor = incomeAdapter.getOtherIncomeSheet(
                periodDates[0],
                periodDates[1],
                fieldId);

        while (otherIncomeSheetCursor.moveToNext()) {
            String categoryName = otherIncomeSheetCursor.getString(otherIncomeSheetCursor.getColumnIndexOrThrow("name"));

            double amount = otherIncomeSheetCursor.getDouble(otherIncomeSheetCursor.getColumnIndexOrThrow("total"));
            sum += amount;

            View view = inflater.inflate(R.layout.row_balance_sheet, incomeTabLayout, false);

            TextView accountName = view.findViewById(R.id.account_name);
            accountName.setText(categoryName);

            TextView accountBalance = view.findViewById(R.id.account_balance);
            FarmUtils.setCurrencyTextNoSymbol(accountBalance, amount, true);
            incomeTabLayout.addView(view);

            incomeTotals.put(categoryName, amount + "");
        }

        // ---- Add total row ----
        View totalView = inflater.inflate(R.layout.row_simple_total, incomeTabLayout, false);
        // As in the expense table, only the top margin of the total row changes, to 20 pixels.
        TableLayout.LayoutParams lp = (TableLayout.LayoutParams) totalView.getLayoutParams();

        // Copy existing margins and only update top margin
        lp.setMargins(
                lp.leftMargin,
                20,  // new top margin in pixels
                lp.rightMargin,
                lp.bottomMargin
        );

        totalView.setLayoutParams(lp);

        TextView totalTitleTv = totalView.findViewById(R.id.account_name);
        totalTitleTv.setText(R.string.label_balance_sheet_total);
        totalTitleTv.setTypeface(null, Typeface.BOLD);

        TextView totalValueTv = totalView.findViewById(R.id.account_balance);
        totalValueTv.setTypeface(null, Typeface.BOLD);
        FarmUtils.setCurrencyText(totalValueTv, sum);
        incomeTabLayout.addView(totalView);

        // The sum covers all three groups. For example, harvests 800, categories 300 and other 100
        // store "1200.0".
        totals.put("income_total", sum + "");

        // The three grouped cursors stay open until the end and are closed here together.
        FarmUtils.closeCursor(harvestsIncomeSheetCursor);
        FarmUtils.closeCursor(categoryIncomeSheetCursor);
        FarmUtils.closeCursor(otherIncomeSheetCursor);
    }
}
