/*
 * Shows income against expenses for a chosen period and field as a two-slice pie chart with
 * income, expense and net totals, and exports matching income and expense tables to a PDF. The
 * shared state is periodKey, startDate, endDate and fieldFilter. The period menu, the date-range
 * callback, the field spinner and onCreate change that state and then call refreshReport.
 * refreshReport sets the title and calls refreshTotals, which resolves dates through
 * getPeriodDates, sums the adapter totals and hands the pie data to updateChart. Export runs
 * exportReport, then the storage-permission checks, then generateReport, which reads the same
 * state to build its cursors.
 */
package com.zallevex.crop_manager.ui.reports;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import helper.CurrencyValueFormatter;
import app.helper.FarmUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import enums.EntityType;

import app.report.PdfReportGenerator;

import time.DateBuilder;

public class TransactionsReportActivity extends PasscodeActivity implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {

    @BindView(R.id.total_assets)
    TextView mTotalAssets;
    @BindView(R.id.total_liabilities)
    TextView mTotalLiabilities;
    @BindView(R.id.net_worth)
    TextView mNetWorth;
    @BindView(R.id.toolbar_spinner)
    CustomSearchableSpinner fieldSpinner;
    @BindView(R.id.btn_balance_sheet)
    Button mBalanceSheetButton;
    @BindView(R.id.btn_line_chart)
    Button mLineChartButton;
    @BindView(R.id.report_title)
    TextView reportTitle;
    @BindView(R.id.pie_chart)
    PieChart mChart;

    /**
     * Singleton adapters that supply the period totals; onCreate assigns them again from the same
     * getInstance calls.
     */
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    /**
     * Starts from the application's default period key. getPeriodDates, getPeriodTitle and
     * checkPeriodMenuItem all switch on it, and an unrecognised key falls to their defaults: null
     * dates, an empty title and the "all" menu item.
     */
    String periodKey = WalletApplication.getDefaultReportsPeriod();
    /**
     * ISO date strings read only when periodKey is group_by_custom; every other period choice
     * resets both to null.
     */
    String startDate = null;
    String endDate = null;
    /**
     * "default" is the key of the spinner entry selected in onCreate and the value for which
     * generateReport leaves the field title empty; the key is passed unchanged to every adapter
     * query.
     */
    String fieldFilter = "default";
    /**
     * Key-to-label map filled by populateSpinnerFromCursor; onCreate looks up the label of the
     * "default" key here to find its spinner index, and insertion order is kept.
     */
    LinkedHashMap<String, String> fieldIds = new LinkedHashMap<>();
    List<String> fieldNames = new ArrayList<>();
    /**
     * Replaced with a fresh generator on every generateReport call.
     */
    private PdfReportGenerator reportGenerator;

    /**
     * Runs on the UI thread through updateChart; the hole radius is set on mChart, the only chart
     * this class passes in.
     */
    private void showChartData(PieChart chart, PieData data) {
        chart.invalidate();
        chart.animateXY(1000, 1000);
        chart.setData(data);
        chart.getDescription().setEnabled(false);
        chart.setCenterText(""); // empty center text
        mChart.setHoleRadius(8.0f);
    }

    /**
     * Draws the placeholder data from createEmptyChartData, a single grey slice with no value
     * text, so the pie still renders when there is nothing to show.
     */
    private void showNoChartData(PieChart chart) {
        chart.invalidate();
        chart.setCenterText(getResources().getString(R.string.label_chart_no_data));
        chart.animateXY(1000, 1000);
        chart.setData(createEmptyChartData());
        chart.setCenterText(""); // empty center text
        mChart.setHoleRadius(8.0f);
        chart.getDescription().setEnabled(false);
    }

    /**
     * Both dialog arguments are ignored; request code 200 is the one onRequestPermissionsResult
     * matches.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                200
        );
    }

    /**
     * Income 0 and expense 0 give a value sum of 0, so the placeholder is shown instead of two
     * empty slices; both branches post the drawing to the UI thread.
     */
    private void updateChart(@Nullable PieData data, PieChart chart) {

        if (data == null || data.getYValueSum() == 0) {
            runOnUiThread(() -> showNoChartData(chart));
        } else {
            runOnUiThread(() -> showChartData(chart, data));
        }
    }

    /**
     * From API 33 on, no storage permission is checked. Below that, holding either permission is
     * enough to generate the report. Otherwise a rationale dialog whose yes button re-requests is
     * shown when the system asks for a rationale for both permissions, and in all other cases the
     * request goes out directly. Results come back to onRequestPermissionsResult under code 200.
     */
    private void checkStoragePermissionAndExport() {
        if (Build.VERSION.SDK_INT >= 33) {
            generateReport();
        } else if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED) {
            generateReport();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) && ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    requestStoragePermission(dialog, which);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                Log.e("", "permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        200
                );
            }
        }
    }

    // True when neither storage permission has been granted.
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the PDF in a fixed sequence: farm name and location from default preferences (with
     * prompt text when unset), an optional field name, the period title, then the title block, the
     * income table, the expense table and the footer, before closing and opening the file. Both
     * table cursors come from the current period and field state, so they cover what the screen
     * shows.
     */
    private void generateReport() {
        // Report generation
        FarmUtils.showToast("Generating report ....");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String farmName = prefs.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = prefs.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        String filterTitle = "";
        if (!"default".equals(fieldFilter)) {
            // Reads the "name" column of the selected field; a null cursor leaves the title empty,
            // and the cursor is closed either way.
            Cursor fieldCursor = FieldAdapter.getInstance().getField(this.fieldFilter);
            if (fieldCursor != null)
                filterTitle = fieldCursor.getString(fieldCursor.getColumnIndexOrThrow("name"));
            FarmUtils.closeCursor(fieldCursor);
        }

        // Uses the same title text as the on-screen report title for the current period.
        String periodTitle = getPeriodTitle(startDate, endDate);

        this.reportGenerator = new PdfReportGenerator(getApplicationContext());
        reportGenerator.createDocument();
        reportGenerator.addLogo();
        reportGenerator.setDocumentInfo("Transactions Report", "Transactions Report", "My Crop Manager");
        reportGenerator.addTitleBlock(farmName + "\n" + farmLocation, "Transactions Report\n" + "Field: " + filterTitle + "\n" + periodTitle, FarmUtils.currentDateTimeString());
        reportGenerator.addIncomeTable(new String[]{"Date", "Source", "Amount", "Customer", "Notes"}, getIncomeCursor());
        reportGenerator.endDocument();
        reportGenerator.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"}, getExpenseCursor());
        reportGenerator.addFooterLink();
        reportGenerator.closeDocument();
        reportGenerator.openReport(this);
    }

    /**
     * Holds one entry of value 1, so its value sum is never 0 and the pie is drawn as a single
     * full slice.
     */
    private PieData createEmptyChartData() {
        PieDataSet dataSet = new PieDataSet(null, getResources().getString(R.string.label_chart_no_data));
        dataSet.addEntry(new PieEntry(1, 0));
        dataSet.setValueTextColor(Color.LTGRAY);
        dataSet.setDrawValues(false);
        return new PieData(dataSet);
    }

    /**
     * Resolves the period the same way refreshTotals does, so the PDF expense rows cover the same
     * range as the expense total on screen.
     */
    private Cursor getExpenseCursor() {
        String[] dates = getPeriodDates(periodKey, startDate, endDate);
        String p1 = dates[0];
        String p2 = dates[1];
        return ExpenseAdapter.getInstance().fetchExpensesByPeriod(p1, p2, fieldFilter);
    }

    /**
     * Entry order fixes the colour pairing: index 0 is income in the primary theme colour and
     * index 1 is expense in gold, both with white value text formatted as currency.
     */
    private PieData createIncomeExpenseChartData(double income, double expense) {
        PieDataSet dataSet = new PieDataSet(null, "");

        List<Integer> colors = new ArrayList<>();
        List<Integer> textColors = new ArrayList<>();

        dataSet.addEntry(new PieEntry((float) income, getResources().getString(R.string.income)));
        dataSet.addEntry(new PieEntry((float) expense, getResources().getString(R.string.Expense)));

        colors.add(getResources().getColor(R.color.theme_primary));
        colors.add(getResources().getColor(R.color.account_gold));

        textColors.add(getResources().getColor(R.color.bpWhite));
        textColors.add(getResources().getColor(R.color.bpWhite));

        dataSet.setColors(colors);
        dataSet.setSliceSpace(2f);
        dataSet.setValueTextSize(14f);
        dataSet.setValueTextColors(textColors);
        dataSet.setValueFormatter(new CurrencyValueFormatter());
        return new PieData(dataSet);
    }

    /**
     * Slice labels are turned off, so the slices are identified only through the circle legend,
     * which wraps long labels.
     */
    private void styleChart(PieChart chart) {
        chart.setCenterTextSize(18f);
        chart.setDrawSliceText(false);

        Legend l = chart.getLegend();
        l.setEnabled(true);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(14f);


    }

    private void styleMainChart() {
        styleChart(mChart);
    }

    /**
     * The view argument is unused; the flag starts the balance sheet in a new task.
     */
    private void openBalanceSheet(View view) {
        Intent intent = new Intent(this, BalanceSheetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Same launch pattern as openBalanceSheet, for the line chart screen.
     */
    private void openLineChart(View view) {
        Intent intent = new Intent(this, LineChartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Checks the app-level export permission by its label first, and the warning toast appends
     * that label. hasStoragePermissions is true only when neither storage permission is granted,
     * so holding at least one goes straight to generateReport. Otherwise
     * checkStoragePermissionAndExport asks for the permissions.
     */
    public void exportReport() {
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            boolean hasStoragePermissions = this.hasStoragePermissions();
            if (!hasStoragePermissions) {
                this.generateReport();
            } else {
                this.checkStoragePermissionAndExport();
            }
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
        }
    }

    /**
     * Expense is category plus other totals, and income is category plus other plus harvest
     * totals, all for the same dates and field. For example, income 500 + 200 + 300 = 1000 and
     * expense 400 + 100 = 500 give a net of 500. The pie is updated before the three text views.
     */
    void refreshTotals() {
        String[] dates = getPeriodDates(periodKey, startDate, endDate);
        String p1 = dates[0], p2 = dates[1];
        double expenseAmount = expenseAdapter.getCategoryExpenseTotal(p1, p2, fieldFilter) + expenseAdapter.getOtherExpenseTotal(p1, p2, fieldFilter);
        double incomeAmount = incomeAdapter.getCategoryIncomeTotal(p1, p2, fieldFilter) + incomeAdapter.getOtherIncomeTotal(p1, p2, fieldFilter) + incomeAdapter.getHarvestIncomeTotal(p1, p2, fieldFilter);
        updatePieChart(incomeAmount, expenseAmount);
        FarmUtils.setCurrencyText(mTotalAssets, incomeAmount);
        FarmUtils.setCurrencyText(mTotalLiabilities, expenseAmount);
        FarmUtils.setCurrencyText(mNetWorth, (incomeAmount - expenseAmount));
    }

    /**
     * On Lollipop an AppCompatButton gets its tint through the support API, and every other case
     * goes through ViewCompat; the text is made white either way.
     */
    public void tintButton(Button button, ColorStateList color) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && button instanceof AppCompatButton) {
            ((AppCompatButton) button).setSupportBackgroundTintList(color);
        } else {
            ViewCompat.setBackgroundTintList(button, color);
        }
        button.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    /**
     * Maps periodKey to its menu id, with unknown keys falling back to the "all" item. The
     * inflated menu must contain every one of these ids, because findItem's result is used without
     * a null check.
     */
    void checkPeriodMenuItem(Menu menu) {
        int menuID;
        switch (periodKey) {
            case "group_by_all":
                menuID = R.id.group_by_all;
                break;
            case "group_by_month":
                menuID = R.id.group_by_month;
                break;
            case "group_by_7_days":
                menuID = R.id.group_by_7_days;
                break;
            case "group_by_3_months":
                menuID = R.id.group_by_3_months;
                break;
            case "group_by_6_months":
                menuID = R.id.group_by_6_months;
                break;
            case "group_by_12_months":
                menuID = R.id.group_by_12_months;
                break;
            case "group_by_last_month":
                menuID = R.id.group_by_last_month;
                break;
            case "group_by_current_year":
                menuID = R.id.group_by_current_year;
                break;
            case "group_by_last_year":
                menuID = R.id.group_by_last_year;
                break;
            case "group_by_last_3_years":
                menuID = R.id.group_by_last_3_years;
                break;
            case "group_by_last_6_years":
                menuID = R.id.group_by_last_6_years;
                break;
            case "group_by_custom":
                menuID = R.id.group_by_custom;
                break;
            default:
                menuID = R.id.group_by_all;
        }
        menu.findItem(menuID).setChecked(true);
    }

    /**
     * Always builds the two-slice data; updateChart decides whether to show it or the placeholder.
     */
    void updatePieChart(double income, double expense) {
        PieData pieData = createIncomeExpenseChartData(income, expense);
        updateChart(pieData, mChart);
    }

    /**
     * The title comes first, then the totals and chart, all from the current period and field
     * state.
     */
    void refreshReport() {
        reportTitle.setText(getPeriodTitle(startDate, endDate));
        refreshTotals();
    }

    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        // The picker's end is the day after the last chosen day, so one day back stores the last
        // chosen day, which the totals' BETWEEN includes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        calendar.add(Calendar.DATE, -1);
        this.startDate = FarmUtils.formatIsoDate(startDate);
        this.endDate = FarmUtils.formatIsoDate(calendar.getTime());
        // periodKey was already set to group_by_custom by the menu handler, so this refresh
        // resolves to the dates just stored.
        refreshReport();
    }

    @Override
    public void onBackPressed() {
        // Ends the activity explicitly after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Views must be bound before the toolbar, button tints and spinner use them.
        super.onCreate(bundle);
        setContentView(R.layout.activity_transactions_report);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_transactions_report));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_24);
        incomeAdapter = IncomeAdapter.getInstance();
        expenseAdapter = ExpenseAdapter.getInstance();
        // An empty state set matches every state, so each button gets one fixed tint colour.
        ColorStateList colorStateListIncome = new ColorStateList(new int[][]{new int[0]}, new int[]{ContextCompat.getColor(this, R.color.account_gold)});
        tintButton(mBalanceSheetButton, colorStateListIncome);
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[0]}, new int[]{ContextCompat.getColor(this, R.color.account_red)});
        tintButton(mLineChartButton, colorStateList);
        // Fills fieldIds, fieldNames and the spinner from every field record before the selection
        // listener is attached.
        Cursor cursor = FieldAdapter.getInstance().fetchAllRecords();
        FarmUtils.populateSpinnerFromCursor(fieldIds, fieldNames, fieldSpinner, cursor, getString(R.string.search_for_record), this, EntityType.FIELDS.name(), true);
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the shown selected view; when it is null the filter stays as it is
                // and no refresh runs.
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    // Make spinner text white
                    tv.setTextColor(Color.WHITE);
                    // The selected key becomes the filter for all totals, chart data and PDF
                    // cursors.
                    fieldFilter = FarmUtils.getSelectedKey(fieldIds, fieldSpinner);
                    refreshReport();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selects the entry whose label belongs to the "default" key, matching fieldFilter's
        // initial value.
        int fieldIndex = FarmUtils.findLabelIndex(fieldSpinner, fieldIds.get("default"));
        fieldSpinner.setSelection(fieldIndex);
        mBalanceSheetButton.setOnClickListener(view -> openBalanceSheet(view));
        mLineChartButton.setOnClickListener(view -> openLineChart(view));
        // Styling is posted before the first refresh; on the UI thread runOnUiThread runs it
        // straight away, so the legend settings are in place before data arrives.
        this.styleMainChartIfAvailable();
        refreshReport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report_actions_detailed_no_pdf, menu);
        // Marks the current period so the menu reflects the restored or default periodKey.
        this.checkPeriodMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Stores the chosen day's text as startDate without refreshing the report.
        calendar.set(year, month, dayOfMonth);
        this.startDate = calendar.getTime().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            // Menu item ids for group by
            case R.id.group_by_all:
                menuItem.setChecked(true);
                periodKey = "group_by_all";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_month:
                menuItem.setChecked(true);
                periodKey = "group_by_month";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_7_days:
                menuItem.setChecked(true);
                periodKey = "group_by_7_days";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_3_months:
                menuItem.setChecked(true);
                periodKey = "group_by_3_months";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_6_months:
                menuItem.setChecked(true);
                periodKey = "group_by_6_months";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_12_months:
                menuItem.setChecked(true);
                periodKey = "group_by_12_months";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_last_month:
                menuItem.setChecked(true);
                periodKey = "group_by_last_month";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_current_year:
                menuItem.setChecked(true);
                periodKey = "group_by_current_year";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_last_year:
                menuItem.setChecked(true);
                periodKey = "group_by_last_year";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_last_3_years:
                menuItem.setChecked(true);
                periodKey = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            case R.id.group_by_last_6_years:
                menuItem.setChecked(true);
                periodKey = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                this.refreshReport();
                return true;
            // The custom dates are cleared and no refresh runs here; onDateRangeSelected stores
            // the picked range and refreshes. The picker spans a fixed constant as its lower bound
            // up to one month from now.
            case R.id.group_by_custom:
                menuItem.setChecked(true);
                periodKey = "group_by_custom";
                startDate = null;
                endDate = null;
                DateRangePickerDialogFragment
                        .newInstance(1577826000000L, new DateBuilder().addMonths(1).toDate().getTime(), this)
                        .show(getSupportFragmentManager(), "range_dialog");
                return true;
            // Runs the same export path as exportReport's callers, including the app-level
            // permission check.
            case R.id.print_pdf:
                this.exportReport();
                return true;
            default:
                return false;
        }

        // Reached only from the home case, which breaks instead of returning.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 200 is handled here. Every entry in grantResults must be granted to
        // generate the report; any denial, or the empty arrays of a cancelled request, finishes
        // the activity.
        if (requestCode == 200) {
            boolean verified = true;

            // If request is cancelled, the result arrays are empty.
            if (permissions.length > 0 && grantResults.length > 0) {
                // Check if permission is denied
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        verified = false;
                        break;
                    }
                }
                if (verified) {
                    // Write or read is now allowed
                    this.generateReport();
                } else {
                    finish();
                }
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
     * Resolves the period like getExpenseCursor, so the income rows and the income total share one
     * range.
     */
    public Cursor getIncomeCursor() {
        String[] dates = getPeriodDates(periodKey, startDate, endDate);
        String p1 = dates[0];
        String p2 = dates[1];
        return IncomeAdapter.getInstance().fetchIncomeByPeriod(p1, p2, fieldFilter);
    }

    /**
     * Null dates become empty strings before the switch. group_by_all shows no range, a custom
     * period with no dates yet shows "( - )", and an unknown key returns "".
     */
    public String getPeriodTitle(String item1, String item2) {
        String[] dates = getPeriodDates(periodKey, item1, item2);
        String p1 = dates[0];
        String p2 = dates[1];
        System.out.println("p1: " + p1 + ", p2: " + p2);
        p1 = (p1 == null) ? "" : FarmUtils.toDisplayMonthDate(p1);
        p2 = (p2 == null) ? "" : FarmUtils.toDisplayMonthDate(p2);
        switch (periodKey) {
            case "group_by_all":
                return String.format(getString(R.string.title_data), getString(R.string.period_all));
            case "group_by_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_7_days":
                return String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_3_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_6_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_current_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_12_months":
                return String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_month":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n(" + p1 + " - " + p2 + ")";
            case "group_by_last_year":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_3_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_last_6_years":
                return String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n(" + p1 + " - " + p2 + ")";
            case "group_by_custom":
                return String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n(" + p1 + " - " + p2 + ")";
        }

        return "";
    }

    /**
     * Does nothing when the chart is unbound, and any exception from posting the styling is
     * swallowed.
     */
    void styleMainChartIfAvailable() {
        if (mChart != null) {
            try {
                runOnUiThread(this::styleMainChart);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Static and free of side effects. Preset keys delegate to FarmUtils.dateRangeForPreset with a
     * fixed code each, the custom key returns the stored strings as they are, and group_by_all or
     * any unknown key yields two nulls, which callers pass to the adapters unchanged.
     */
    static String[] getPeriodDates(String periodKey, String startDate, String endDate) {
        switch (periodKey) {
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
            case "group_by_last_month":
                return FarmUtils.dateRangeForPreset(0);
            case "group_by_current_year":
                return FarmUtils.dateRangeForPreset(14);
            case "group_by_last_year":
                return FarmUtils.dateRangeForPreset(15);
            case "group_by_last_3_years":
                return FarmUtils.dateRangeForPreset(16);
            case "group_by_last_6_years":
                return FarmUtils.dateRangeForPreset(17);
            case "group_by_custom":
                return new String[]{startDate, endDate};
            default:
                return new String[]{null, null};
        }
    }
}
