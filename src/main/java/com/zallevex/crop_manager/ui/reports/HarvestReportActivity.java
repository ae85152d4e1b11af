/*
 * Shows a harvest report screen in which two searchable spinners pick a crop and a field, and the
 * options menu picks a reporting period. Each change stores the choice in fields and calls
 * refreshReport, which rewrites the title and rebuilds the table from a cursor returned by
 * HarvestAdapter. computeDateRange turns the period key in groupByPeriod into a start/end pair,
 * and the screen table and the PDF export both query with that pair plus the crop and field keys.
 * Export first checks an app-level export permission, then storage permissions on older Android
 * versions, and on success writes the report through PdfReport3 and opens it.
 */
package com.zallevex.crop_manager.ui.reports;

import android.Manifest;
import android.app.Activity;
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
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import enums.EntityType;

import app.report.PdfReport3;

import app.helper.FarmUtils;

import time.DateBuilder;

/**
 * Acts as its own listener for the single-date picker and the date-range dialog, so dialog results
 * are written straight into the startDate and endDate fields.
 */
public class HarvestReportActivity extends PasscodeActivity implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {
    /**
     * The four view fields are filled by ButterKnife.bind in onCreate, are null until then, and
     * are set to null again by the binding's unbind.
     */
    @BindView(R.id.toolbar_spinner)CustomSearchableSpinner fieldSpinner;
    @BindView(R.id.report_title)TextView reportTitle;
    @BindView(R.id.table_assets)TableLayout tableLayout;
    @BindView(R.id.toolbar_spinner_2)CustomSearchableSpinner cropSpinner;
    /**
     * The same adapter instance serves both the on-screen query (fetchForReport) and the PDF query
     * (fetchForReportPdf).
     */
    HarvestAdapter harvestAdapter = HarvestAdapter.getInstance();
    /**
     * "default" is the key of each spinner's initial entry; generatePdfReport skips the name
     * lookup for it and leaves the name empty in the PDF header.
     */
    String fieldFilter = "default";
    String cropFilter = "default";
    /**
     * Holds one of the group_by_* keys that computeDateRange, buildReportTitle and
     * checkPeriodMenuItem switch on, so it must never be null: a switch on a null String throws
     * NullPointerException.
     */
    String groupByPeriod = WalletApplication.getDefaultReportsPeriod();
    /**
     * startDate and endDate are read only for the group_by_custom period; every menu period choice
     * resets both to null.
     */
    String startDate = null;
    String endDate = null;
    /**
     * Filled together with fieldNameList by FarmUtils.populateSpinnerFromCursor; getSelectedKey
     * maps the spinner's current choice back to a key through this map.
     */
    LinkedHashMap<String, String> fieldNameMap = new LinkedHashMap<>();
    List<String> fieldNameList = new ArrayList<>();
    LinkedHashMap<String, String> cropNameMap = new LinkedHashMap<>();
    List<String> cropNameList = new ArrayList<>();
    /**
     * A new writer is created on each export, so nothing from an earlier PDF carries over.
     */
    private PdfReport3 pdfWriter;
    // true only when both storage permissions are missing
    private boolean storagePermissionsDenied() {
        // printPdf exports at once unless this returns true, so a grant of either permission alone
        // is enough.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Builds the PDF for the current crop, field and period and opens it. The PdfReport3 calls run
     * in a fixed order: generate, then logo, document info, title and table, then release, footer
     * and close, and only then openReport.
     */
    private void generatePdfReport(){

        FarmUtils.showToast("Generating report ....");

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // If the farm name and location were never set in settings, these fallback texts are
        // printed in the PDF header instead.
        String farmName = defaultPreferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = defaultPreferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

        // Uses the same period and custom dates as the screen, so the PDF rows and title match
        // what the table shows.
        String[] dates = computeDateRange(groupByPeriod, startDate, endDate);
        String title = buildReportTitle(startDate, endDate);

        String cropFilterName = "";
        // For a real crop key, the crop name is read from the "name" column of getCrop's cursor; a
        // null cursor gives an empty name, and the header then reads "Crop: " with nothing after
        // it.
        if(!"default".equals(cropFilter)){
            CropAdapter cropAdapter = CropAdapter.getInstance();
            Cursor cropCursor = cropAdapter.getCrop(cropFilter);
            cropFilterName = cropCursor!= null ? cropCursor.getString(cropCursor.getColumnIndexOrThrow("name")):"";
            FarmUtils.closeCursor(cropCursor);
        }

        String fieldFilterName = "";
        // The field name is looked up the same way as the crop name, through
        // FieldAdapter.getField.
        if(!"default".equals(fieldFilter)){
            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            Cursor cursor = fieldAdapter.getField(fieldFilter);
            fieldFilterName = cursor!= null ? cursor.getString(cursor.getColumnIndexOrThrow("name")):"";
            FarmUtils.closeCursor(cursor);
        }

        // The application context goes to the writer, while openReport below receives this
        // activity.
        pdfWriter = new PdfReport3(getApplicationContext());
        pdfWriter.generate();
        pdfWriter.addLogo();
        pdfWriter.setDocumentInfo("Harvest Report", "Harvest Report", "My Crop Manager");
        // The header holds three parts: farm name and location on two lines, a subtitle with crop,
        // field and the multi-line period title, and the current date-time stamp.
        pdfWriter.addTitle(farmName + "\n" + farmLocation, "Harvest Report \nCrop: " + cropFilterName+"\nField: " + fieldFilterName+"\n" + title, FarmUtils.currentDateTimeString());
        // The column labels must follow the column order of fetchForReportPdf's cursor, because
        // addCursorTable receives both side by side.
        pdfWriter.addCursorTable(
                new String[]{"Date", "Crop", "Variety", "Qty", "Rejected", "Units", "Unit Cost", "Income", "Batch No", "Final?", "Notes"},
                harvestAdapter.fetchForReportPdf(fieldFilter, cropFilter, dates[0], dates[1])
                );
        pdfWriter.release();
        pdfWriter.addFooter();
        pdfWriter.closeDocument();
        pdfWriter.openReport(this);
    }

    /**
     * Maps a period key to a two-element {start, end} array. Preset keys pass a fixed integer to
     * FarmUtils.dateRangeForPreset, and the custom key returns the stored strings, which are null
     * until a range is picked. "group_by_all" and any unknown key give {null, null}. For example
     * "group_by_3_months" yields dateRangeForPreset(3), and "group_by_weekly" falls to default and
     * yields {null, null}.
     */
    static String[] computeDateRange(String groupByPeriod, String startDate, String endDate) {
        switch (groupByPeriod) {
            case "group_by_last_6_years":
                return FarmUtils.dateRangeForPreset(17);
            case "group_by_last_3_years":
                return FarmUtils.dateRangeForPreset(16);
            case "group_by_last_year":
                return FarmUtils.dateRangeForPreset(15);
            case "group_by_current_year":
                return FarmUtils.dateRangeForPreset(14);
            case "group_by_12_months":
                return FarmUtils.dateRangeForPreset(12);
            case "group_by_last_month":
                return FarmUtils.dateRangeForPreset(0);
            case "group_by_month":
                return FarmUtils.dateRangeForPreset(1);
            case "group_by_6_months":
                return FarmUtils.dateRangeForPreset(6);
            case "group_by_3_months":
                return FarmUtils.dateRangeForPreset(3);
            case "group_by_7_days":
                return FarmUtils.dateRangeForPreset(-1);
            case "group_by_custom":
                return new String[]{startDate, endDate};
            case "group_by_all":
            default:
                return new String[]{null, null};
        }
    }
    /**
     * Used as the Yes-button handler of the rationale dialog; request code 200 is the one
     * onRequestPermissionsResult matches.
     */
    private void requestStoragePermissions(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(HarvestReportActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }
    /**
     * Rebuilds the table from scratch: a bold header row in the theme colour comes first, then one
     * row per cursor record. fetchForReport must return a cursor, because moveToNext is called on
     * it without a null check.
     */
    private void populateTable() {
        String[] dates = computeDateRange(groupByPeriod, startDate, endDate);
        // Without clearing, each refresh would append its rows below the previous ones.
        tableLayout.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();
        Cursor cursor = harvestAdapter.fetchForReport(fieldFilter, cropFilter, dates[0], dates[1]);
        // The header reuses the data row layout, so its columns line up with the data rows
        // underneath.
        View row = layoutInflater.inflate(R.layout.row_harvest_sheet, tableLayout, false);
        TextView crop_var = row.findViewById(R.id.crop);
        TextView rejected = row.findViewById(R.id.rejected);
        TextView incomeView = row.findViewById(R.id.income);
        TextView harvested = row.findViewById(R.id.harvested);
        TextView units = row.findViewById(R.id.units);
        crop_var.setText("Crop");
        rejected.setText("Rejected");
        incomeView.setText("Income");
        harvested.setText("Quantity");
        units.setText("Units");
        crop_var.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
        rejected.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
        harvested.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
        units.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
        incomeView.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
        crop_var.setTypeface(Typeface.DEFAULT_BOLD);
        rejected.setTypeface(Typeface.DEFAULT_BOLD);
        harvested.setTypeface(Typeface.DEFAULT_BOLD);
        units.setTypeface(Typeface.DEFAULT_BOLD);
        incomeView.setTypeface(Typeface.DEFAULT_BOLD);
        tableLayout.addView(row);
        // Reads the crop, variety, unit, summed quantity, income and rejected amount from each
        // record before inflating a new row for it.
        while (cursor.moveToNext()) {
            String crop = cursor.getString(cursor.getColumnIndexOrThrow("crop_name"));
            String vari = cursor.getString(cursor.getColumnIndexOrThrow("crop_variety_name"));
            String harvestUnit = cursor.getString(cursor.getColumnIndexOrThrow("harvest_unit"));
            float harvestTotal = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
            double incmTotal = cursor.getDouble(cursor.getColumnIndexOrThrow("income"));
            float rejected_amt = cursor.getFloat(cursor.getColumnIndexOrThrow("total_amount_rejected"));
            row = layoutInflater.inflate(R.layout.row_harvest_sheet, tableLayout, false);
            incomeView = row.findViewById(R.id.income);
            incomeView.setText(vari);

            crop_var = row.findViewById(R.id.crop);
            // Crop "Maize" with variety "Yellow" shows as "Maize (Yellow)"; a null variety prints
            // as "Maize (null)" through string concatenation.
            crop_var.setText(crop+" ("+vari+")");

            harvested = row.findViewById(R.id.harvested);
            // The "" + turns the formatted value into a String for setText.
            harvested.setText(""+FarmUtils.formatFloat(harvestTotal));

            incomeView = row.findViewById(R.id.income);
            // The summed double income column is shown as currency.
            incomeView.setText(FarmUtils.formatCurrency(Double.valueOf(incmTotal)));

            rejected = row.findViewById(R.id.rejected);
            rejected.setText(""+FarmUtils.formatFloat(rejected_amt));

            units = row.findViewById(R.id.units);
            // The stored unit string is parsed, and the parsed object's toString is what appears
            // in the cell.
            units.setText(FarmUtils.parseQuantityUnit(harvestUnit).toString());

            tableLayout.addView(row);
        }
        // The cursor is closed only after the loop, once every row has been read.
        FarmUtils.closeCursor(cursor);
    }
    /**
     * On Android 13 (TIRAMISU) and later the report is generated without any storage request. On
     * older versions a grant of either permission is enough; otherwise permission is requested
     * directly unless the system asks for a rationale on both. Example: rationale true for write
     * but false for read makes the negated AND true, so the request goes out with no dialog.
     */
    private void exportWithPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            generatePdfReport();
            return;
        }

        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED || readPermission == PackageManager.PERMISSION_GRANTED) {
            generatePdfReport();
            return;
        }
        if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
            ActivityCompat.requestPermissions(HarvestReportActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            return;
        }

        //Show Information about why you need the permission
        AlertDialog.Builder builder = new AlertDialog.Builder(HarvestReportActivity.this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.permission_necessary));
        builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
        // The Yes button sends the same request as the direct path; cancelling the dialog does
        // nothing further, so no report is made.
        builder.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> requestStoragePermissions(dialogInterface, i));
        AlertDialog alert = builder.create();
        alert.show();
        Log.e("", "permission denied, show dialog");

    }

    @Override
    public void onDateRangeSelected(Date start, Date end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(end);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        startDate = FarmUtils.formatIsoDate(start);
        endDate = FarmUtils.formatIsoDate(calendar.getTime());
        refreshReport();
    }

    /**
     * Builds the period caption from R.string.title_data filled with the period's label, plus a
     * second line "(start - end)". It takes the dates as parameters but reads the period from
     * groupByPeriod.
     */
    public String buildReportTitle(String startDate, String endDate) {
        String[] dates = computeDateRange(groupByPeriod, startDate, endDate);
        String p1 = dates[0]; String p2 = dates[1];
        System.out.println("p1: "+p1+", p2: "+p2);
        // A null end of the range becomes an empty string, so a custom period with no dates shows
        // "( - )".
        p1 = p1 == null ? "" : FarmUtils.toDisplayMonthDate(p1);
        p2 = p2 == null ? "" : FarmUtils.toDisplayMonthDate(p2);
        switch (groupByPeriod) {

            case "group_by_last_6_years": {
                return String.format(getString(R.string.title_data), getString(R.string.period_last_6_years))+"\n("+p1+" - "+p2+")";
            }
            case "group_by_last_3_years": {
                return String.format(getString(R.string.title_data),
                        getString(R.string.period_last_3_years))+"\n("+p1+" - "+p2+")";
            }
            case "group_by_last_year": {
                return String.format(getString(R.string.title_data),
                        getString(R.string.period_last_year))+"\n("+p1+" - "+p2+")";
            }
            case "group_by_current_year": {
                return String.format(getString(R.string.title_data), getString(R.string.period_current_year))+"\n("+p1+" - "+p2+")";
            }
            case "group_by_12_months": {
                return String.format(getString(R.string.title_data), getString(R.string.period_12_months))+"\n("+p1+" - "+p2+")";
            }
            case "group_by_last_month": {
                return String.format(getString(R.string.title_data), getString(R.string.period_last_month))+" \n("+p1+" - "+p2+")";
            }
            case "group_by_month": {
                return String.format(getString(R.string.title_data), getString(R.string.period_current_month))+" \n("+p1+" - "+p2+")";
            }
            case "group_by_6_months": {
                return String.format(getString(R.string.title_data), getString(R.string.period_6_months))+"\n("+p1+" - "+p2+")";
            }
            case "group_by_3_months": {
                return String.format(getString(R.string.title_data), getString(R.string.period_3_months))+" \n("+p1+" - "+p2+")";
            }
            case "group_by_7_days": {
                return String.format(getString(R.string.title_data), getString(R.string.period_7_days))+" \n("+p1+" - "+p2+")";
            }
            case "group_by_custom": {
                return String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range))+"\n("+p1+" - "+p2+")";
            }
            // Has no range line, since the all-time period has no dates.
            case "group_by_all": {
                return String.format(getString(R.string.title_data), getString(R.string.period_all));
            }
            // Unknown period keys give an empty title; computeDateRange gives them no date limits
            // either.
            default: {
                return "";
            }
        }
    }

    /**
     * The app-level export permission is checked first; without it only a warning toast appears
     * with the permission label appended. With it, the report is written at once if either storage
     * permission is held, otherwise exportWithPermissionCheck decides.
     */
    public void printPdf() {
        if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            if (!storagePermissionsDenied()) {
                generatePdfReport();
                return;
            }
            exportWithPermissionCheck();
            return;
        }

        FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harvest_report);
        ButterKnife.bind(this);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.empty));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here because setSupportActionBar was called just before.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back);
        CropAdapter cropAdapter = CropAdapter.getInstance();
        Cursor cursor = cropAdapter.fetchAllRecords();
        FarmUtils.populateSpinnerFromCursor(cropNameMap, cropNameList, cropSpinner, cursor, getString(R.string.search_for_record), this, EntityType.CROPS.name(), true);
        cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView)parent.getChildAt(0);
                // The filter is updated and the report refreshed only when the spinner has a first
                // child view; otherwise the selection leaves the filters unchanged.
                if(tv != null) {
                    tv.setTextColor(Color.WHITE);
                    cropFilter = FarmUtils.getSelectedKey(cropNameMap, cropSpinner);
                    refreshReport();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Finds the position of the label stored under the "default" key, so the crop spinner
        // starts on its all-crops entry.
        int position = FarmUtils.findLabelIndex(cropSpinner, cropNameMap.get("default"));
        cropSpinner.setSelection(position);

        FieldAdapter fieldAdapter = FieldAdapter.getInstance();
        cursor = fieldAdapter.fetchAllRecords();
        FarmUtils.populateSpinnerFromCursor(fieldNameMap, fieldNameList, fieldSpinner, cursor, getString(R.string.search_for_record), this, EntityType.FIELDS.name(), true);
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView)parent.getChildAt(0);
                if(tv != null) {
                    tv.setTextColor(Color.WHITE);
                    fieldFilter = FarmUtils.getSelectedKey(fieldNameMap, fieldSpinner);
                    refreshReport();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        position = FarmUtils.findLabelIndex(fieldSpinner, fieldNameMap.get("default"));
        fieldSpinner.setSelection(position);
        // Draws the initial report with both filters at "default" and the app's default period.
        refreshReport();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_actions_detailed_no_pdf, menu);
        checkPeriodMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        startDate = calendar.getTime().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return super.onOptionsItemSelected(item);
            case R.id.group_by_all:
                item.setChecked(true);
                groupByPeriod = "group_by_all";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_6_years:
                item.setChecked(true);
                groupByPeriod = "group_by_last_6_years";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_3_years:
                item.setChecked(true);
                groupByPeriod = "group_by_last_3_years";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_year:
                item.setChecked(true);
                groupByPeriod = "group_by_last_year";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_current_year:
                item.setChecked(true);
                groupByPeriod = "group_by_current_year";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_12_months:
                item.setChecked(true);
                groupByPeriod = "group_by_12_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_last_month:
                item.setChecked(true);
                groupByPeriod = "group_by_last_month";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_month:
                item.setChecked(true);
                groupByPeriod = "group_by_month";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_6_months:
                item.setChecked(true);
                groupByPeriod = "group_by_6_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_3_months:
                item.setChecked(true);
                groupByPeriod = "group_by_3_months";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_7_days:
                item.setChecked(true);
                groupByPeriod = "group_by_7_days";
                startDate = null;
                endDate = null;
                refreshReport();
                return true;
            case R.id.group_by_custom:
                item.setChecked(true);
                groupByPeriod = "group_by_custom";
                startDate = null;
                endDate = null;
                // The dialog receives its bounds as epoch milliseconds: a fixed lower bound, and
                // an upper bound one day after the current time built with DateBuilder.
                long startReference = 1577826000000L;
                long endReference = new DateBuilder().plusDays(1).toDate().getTime();
                DateRangePickerDialogFragment dialogFragment = DateRangePickerDialogFragment.newInstance(startReference, endReference, this);
                dialogFragment.show(getSupportFragmentManager(), "range_dialog");
                return true;
            case R.id.print_pdf:
                printPdf();
                return true;
        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 200) {
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean allgranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allgranted = false;
                    }
                }

                if (allgranted) {
                    generatePdfReport();
                    return;
                }
            }
            finish();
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
     * Kept as the single entry point that refreshReport uses to redraw the table.
     */
    void refreshTable() {
        populateTable();
    }
    /**
     * Falls back to the all-time item for an unknown key. The inflated menu must contain the
     * chosen id, or findItem returns null and setChecked throws.
     */
    void checkPeriodMenuItem(Menu menu){
        int defaultPeriodId = R.id.group_by_all;
        switch (groupByPeriod){
            case "group_by_all":
                defaultPeriodId = R.id.group_by_all;
                break;
            case "group_by_last_6_years":
                defaultPeriodId = R.id.group_by_last_6_years;
                break;
            case "group_by_last_3_years":
                defaultPeriodId = R.id.group_by_last_3_years;
                break;
            case "group_by_last_year":
                defaultPeriodId = R.id.group_by_last_year;
                break;
            case "group_by_current_year":
                defaultPeriodId = R.id.group_by_current_year;
                break;
            case "group_by_12_months":
                defaultPeriodId = R.id.group_by_12_months;
                break;
            case "group_by_last_month":
                defaultPeriodId = R.id.group_by_last_month;
                break;
            case "group_by_month":
                defaultPeriodId = R.id.group_by_month;
                break;
            case "group_by_6_months":
                defaultPeriodId = R.id.group_by_6_months;
                break;
            case "group_by_3_months":
                defaultPeriodId = R.id.group_by_3_months;
                break;
            case "group_by_7_days":
                defaultPeriodId = R.id.group_by_7_days;
                break;
            case "group_by_custom":
                defaultPeriodId = R.id.group_by_custom;
                break;
        }
        MenuItem item = menu.findItem(defaultPeriodId);
        item.setChecked(true);
    }
    /**
     * The title is set before the table is rebuilt, and both read the current period, dates and
     * filters, so every change of those fields is followed by this call.
     */
    void refreshReport() {
        reportTitle.setText(buildReportTitle(startDate, endDate));
        refreshTable();
    }
}
