/*
 * Shows a field plan for all crops or one chosen crop, and can export the same plan as a PDF. The
 * toolbar spinner sets selectedCrop, and refreshReport() then rebuilds the view: populateTable()
 * lists plantings from PlantingAdapter, and only in "default" mode refreshChart() counts fields by
 * status into a pie chart. Printing checks an app-level export permission and storage permissions
 * before exportReport() writes the PDF with PdfReport2. A storage request started here comes back
 * through onRequestPermissionsResult with code 200, which either exports or closes the screen.
 */
package com.zallevex.crop_manager.ui.reports;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import enums.EntityType;
import enums.FieldStatus;

import app.report.PdfReport2;
import app.helper.ChartValueFormatter;
import app.helper.FarmUtils;

import model.FieldModel;

public class FieldPlanReportActivity extends PasscodeActivity {

    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    /**
     * The key "default" means no single crop is chosen; it decides the table query, whether the
     * status chart is shown and which tables go into the PDF.
     */
    String selectedCrop = "default";

    @BindView(R.id.report_title)
    TextView reportTitle;
    @BindView(R.id.table_assets)
    TableLayout tableLayout;
    @BindView(R.id.toolbar_spinner)
    CustomSearchableSpinner cropSpinner;
    @BindView(R.id.field_status_layout)
    LinearLayout fieldStatusLayout;
    @BindView(R.id.pie_chart_status)
    PieChart pieChartStatus;
    /**
     * Maps spinner keys to labels in insertion order, so spinner positions match the order rows
     * were added; FarmUtils fills it together with cropKeys.
     */
    LinkedHashMap<String, String> cropNames = new LinkedHashMap<>();
    List<String> cropKeys = new ArrayList<>();
    private FieldAdapter fieldAdapter = FieldAdapter.getInstance();
    private PdfReport2 pdfBuilder;
    /**
     * The selection is applied only when the spinner already has a selected child view; in that
     * case the label is recolored white to suit the toolbar, the key is read back from cropNames,
     * and the report is rebuilt.
     */
    private final AdapterView.OnItemSelectedListener cropSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
            if ((TextView) arg0.getChildAt(0) != null) {
                ((TextView) arg0.getChildAt(0)).setTextColor(Color.WHITE);
                selectedCrop = FarmUtils.getSelectedKey(cropNames, cropSpinner);
                refreshReport();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Puts real data on the chart and hides the description label, with no center text and the
     * same hole radius used by showEmptyChart.
     */
    private static void populateChart(PieChart pieChart, PieData data) {
        pieChart.invalidate();
        pieChart.animateXY(1000, 1000);
        pieChart.setData(data);
        pieChart.notifyDataSetChanged();
        pieChart.getDescription().setEnabled(false);
        pieChart.setCenterText("");
        pieChart.setHoleRadius(8);
    }

    // true when neither storage permission is granted
    private boolean hasStoragePermissions() {
        // Both checks must fail for the method to return true, so a single granted storage
        // permission makes it return false.
        if (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Builds the PDF in a fixed order: generate() before any content, tables next, closeStream()
     * before openReport(). The farm name and location come from default shared preferences, and
     * the stored-text defaults show up in the PDF when those settings are unset.
     */
    private void exportReport() {
        FarmUtils.showToast("Generating report ....");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String farmName = sp.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String farmLocation = sp.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        String cropName = "";
        // The crop name is looked up only when a single crop is chosen; in "default" mode the
        // title line reads "Crop: " with nothing after it.
        if (!"default".equals(selectedCrop)) {
            final Cursor cursor = CropAdapter.getInstance().getCrop(selectedCrop);
            if (cursor != null)
                cropName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            FarmUtils.closeCursor(cursor);
        }
        pdfBuilder = new PdfReport2(getApplicationContext());
        pdfBuilder.generate();
        pdfBuilder.addLogo();
        pdfBuilder.setMetadata("Field Plan Report", "Field Plan", "My Crop Manager");
        pdfBuilder.addTitle(farmName + "\n" + farmLocation, "Field Plan Report \nCrop: " + cropName + "\n", FarmUtils.currentDateTimeString());

        pdfBuilder.createPlantingsTable(new String[]{"Field", "Crop", "Planting Date", "Harvest Date"}, plantingAdapter.fetchForPlan(selectedCrop));
        pdfBuilder.release();

        // The status table goes into the PDF only in "default" mode, matching the screen, where
        // the status chart also appears only then.
        if ("default".equals(selectedCrop)) {
            pdfBuilder.createFieldsByStatusTable(new String[]{"Field", "Type", "Light Profile", "Status"});
        }

        pdfBuilder.addWebsiteFooter();

        pdfBuilder.closeStream();

        pdfBuilder.openReport(this);
    }

    void refreshChart() {
        final PieData chartDataStatus = buildStatusChartData();
        updateChart(chartDataStatus, pieChartStatus);
    }


    /**
     * Counts fields into three slices added in a fixed order (available, partially, fully
     * cultivated), and the colors are added in that same order, so slice i takes color i. A status
     * that is neither AVAILABLE nor FULLY_CULTIVATED counts as partially cultivated; for example,
     * statuses AVAILABLE, FULLY_CULTIVATED and an unknown value give 1, 1 and 1.
     */
    private PieData buildStatusChartData() {
        final PieDataSet dataSetStatus = new PieDataSet(null, "");

        final List<Integer> colorsStatus = new ArrayList<>();
        final List<Integer> valueColorsStatus = new ArrayList<>();

        final Cursor cursor = fieldAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
        int available = 0, fullyCultivated = 0, partiallyCultivated = 0;
        while (cursor.moveToNext()) {
            final FieldModel field = fieldAdapter.buildModelInstance(cursor);
            if (FieldStatus.AVAILABLE.name().equals(field.getStatus())) {
                available++;
            } else if (FieldStatus.FULLY_CULTIVATED.name().equals(field.getStatus())) {
                fullyCultivated++;
            } else {
                partiallyCultivated++;
            }
        }
        dataSetStatus.addEntry(new PieEntry(available, FieldStatus.AVAILABLE.toString()));
        valueColorsStatus.add(getResources().getColor(R.color.bpWhite));
        colorsStatus.add(getResources().getColor(R.color.theme_primary));

        dataSetStatus.addEntry(new PieEntry(partiallyCultivated, FieldStatus.PARTIALLY_CULTIVATED.toString()));
        valueColorsStatus.add(getResources().getColor(R.color.bpWhite));
        colorsStatus.add(getResources().getColor(R.color.theme_accent));

        dataSetStatus.addEntry(new PieEntry(fullyCultivated, FieldStatus.FULLY_CULTIVATED.toString()));
        valueColorsStatus.add(getResources().getColor(R.color.bpWhite));
        colorsStatus.add(getResources().getColor(R.color.account_red));

        FarmUtils.closeCursor(cursor);

        dataSetStatus.setColors(colorsStatus);
        dataSetStatus.setSliceSpace(2);
        dataSetStatus.setValueTextSize(14);
        dataSetStatus.setValueTextColors(valueColorsStatus);
        dataSetStatus.setValueFormatter(new ChartValueFormatter());

        return new PieData(dataSetStatus);
    }

    /**
     * One slice of value 1 fills the whole circle in light gray, and drawing values is turned off
     * so that 1 never shows as a number.
     */
    private PieData buildEmptyChartData() {
        final PieDataSet dataSet = new PieDataSet(null, getResources().getString(R.string.label_chart_no_data));
        dataSet.addEntry(new PieEntry(1, Integer.valueOf(0)));
        dataSet.setColor(Color.LTGRAY);
        dataSet.setDrawValues(false);
        return new PieData(dataSet);
    }

    /**
     * Slice labels are turned off, so the legend with circle markers and word wrap is the only
     * place the status names appear.
     */
    private void styleChartLegend(PieChart chart) {
        chart.setCenterTextSize(18);
        chart.setDrawSliceText(false);
        final Legend l = chart.getLegend();
        l.setEnabled(true);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(14);
    }

    private void styleStatusChart() {
        styleChartLegend(pieChartStatus);
    }

    /**
     * Shown when there are no fields or every count is zero, so the pie still shows a full
     * placeholder circle and not a blank area.
     */
    private void showEmptyChart(PieChart pieChart) {
        pieChart.setCenterText(getResources().getString(R.string.label_chart_no_data));
        pieChart.animateXY(1000, 1000);
        pieChart.setData(buildEmptyChartData());

        pieChart.setCenterText("");
        pieChart.setHoleRadius(8);
    }

    void refreshReport() {
        reportTitle.setText(getString(R.string.field_plan));
        updateReportView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind has to run after setContentView, because it looks up the @BindView ids
        // in the layout that was just set.
        setContentView(R.layout.activity_field_plan);
        ButterKnife.bind(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.empty));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);


        final Cursor cursor = CropAdapter.getInstance().fetchAllRecords();
        // Fills cropNames, cropKeys and the spinner from all crop records; the last argument and
        // EntityType.CROPS control how FarmUtils builds the entries.
        FarmUtils.populateSpinnerFromCursor(cropNames, cropKeys, cropSpinner, cursor, getString(R.string.search_for_record), this, EntityType.CROPS.name(), true);

        applyChartStyling();

        // The listener is set before the selection so the spinner can report the "default" entry.
        // refreshReport() is also called directly, so the first table is built even if the
        // listener skips the change because no child view exists yet.
        cropSpinner.setOnItemSelectedListener(cropSelectedListener);
        int index = FarmUtils.findLabelIndex(cropSpinner, cropNames.get("default"));
        cropSpinner.setSelection(index);
        refreshReport();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.print_only, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home cancels and closes the screen, print starts the export path and consumes the event,
        // and any other item returns false so the caller goes on handling it.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return super.onOptionsItemSelected(item);
            case R.id.print_pdf:
                printReport();
                break;
            default:
                return false;

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        // 200 is the request code that requestStoragePermissions uses. An empty result (for
        // example a cancelled request) leaves allgranted false, and any single denial also makes
        // it false, so export runs only when every returned grant succeeded; otherwise the
        // activity finishes.
        if (requestCode == 200) {
            boolean allgranted = false;
            if (permissions.length > 0 && grantResults.length > 0) {
                allgranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allgranted = false;
                    }
                }
            }
            if (allgranted) {
                exportReport();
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
     * The styling runs through runOnUiThread, which runs at once when called on the UI thread, as
     * it is from onCreate, and any exception it throws is ignored.
     */
    void applyChartStyling() {
        //style chart
        if (pieChartStatus != null) {
            try {
                runOnUiThread(this::styleStatusChart);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * A null data set or a zero sum of slice values, as when all three status counts are 0,
     * switches to the placeholder chart.
     */
    private void updateChart(final PieData dataSet,
                             PieChart pieChart) {
        if (dataSet == null || dataSet.getYValueSum() == 0) {
            runOnUiThread(() -> showEmptyChart(pieChart));
        } else {
            runOnUiThread(() -> populateChart(pieChart, dataSet));
        }

    }

    /**
     * The app-level export permission is checked first and stops the export with a warning toast;
     * storage permissions are checked only after that.
     */
    public void printReport() {
        //check permissions
        if (!WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
            return;
        }

        // Exports at once when at least one storage permission is granted; otherwise it goes
        // through the version and rationale checks.
        if (!hasStoragePermissions()) {
            exportReport();
        } else {
            exportWithPermissionCheck();
        }
    }

    /**
     * On API 33 and higher the export runs without asking for storage permissions. Below that, one
     * granted permission is enough. If the system asks for a rationale for both permissions, a
     * dialog asks first; otherwise the request is made directly.
     */
    private void exportWithPermissionCheck() {
        // SDK >= 33 generates the pdf without asking for storage permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            exportReport();
            return;
        } else if (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            exportReport();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setCancelable(true);
            alertBuilder.setTitle(getString(R.string.permission_necessary));
            alertBuilder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
            alertBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                requestStoragePermissions(dialog, which);
            });
            AlertDialog alert = alertBuilder.create();
            alert.show();
            Log.e("", "permission denied, show dialog");
        } else {
            requestStoragePermissions(null, -1);
        }
    }

    /**
     * dialog and which are unused; the signature fits the dialog button callback, and the direct
     * call passes null and -1.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE}, 200);
    }

    /**
     * Table content always follows selectedCrop; the status chart is rebuilt only while its layout
     * is visible.
     */
    void updateReportView() {
        if ("default".equals(selectedCrop)) {
            fieldStatusLayout.setVisibility(View.VISIBLE);
            refreshChart();
        } else {
            fieldStatusLayout.setVisibility(View.GONE);
        }
        populateTable();
    }

    /**
     * Clearing all rows first means repeated refreshes replace the table rather than add to it. A
     * header row built from the same row layout comes first, then one row per planting from
     * fetchForPlan.
     */
    private void populateTable() {
        tableLayout.removeAllViews();

        //ui update code
        LayoutInflater inflater = getLayoutInflater();

        Cursor cursor = plantingAdapter.fetchForPlan(selectedCrop);

        //header row
        View tableRow = inflater.inflate(R.layout.row_plan_sheet, tableLayout, false);
        ((TextView) tableRow.findViewById(R.id.field)).setText("Field");
        TextView fieldText = tableRow.findViewById(R.id.field);
        TextView cropText = tableRow.findViewById(R.id.crop);
        TextView plantingDateText = tableRow.findViewById(R.id.plantingDate);
        TextView harvestDateText = tableRow.findViewById(R.id.harvestDate);

        fieldText.setText("Field");
        cropText.setText("Crop");
        plantingDateText.setText("Planting\n");
        harvestDateText.setText("Harvest");

        cropText.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
        plantingDateText.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
        harvestDateText.setTextColor(ContextCompat.getColor(this, R.color.theme_accent));

        cropText.setTypeface(Typeface.DEFAULT_BOLD);
        plantingDateText.setTypeface(Typeface.DEFAULT_BOLD);
        harvestDateText.setTypeface(Typeface.DEFAULT_BOLD);

        tableLayout.addView(tableRow);

        while (cursor.moveToNext()) {
            final String fName = cursor.getString(cursor.getColumnIndexOrThrow("field_name"));
            final String cName = cursor.getString(cursor.getColumnIndexOrThrow("crop_name"));
            final String cVariety = cursor.getString(cursor.getColumnIndexOrThrow("crop_variety_name"));
            final String pDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            // The harvest cell shows a range from first_harvest_date to that date plus
            // harvest_window days. For example, a first harvest on the 10th with a window of 14
            // ends on the 24th, and Calendar carries the date over month and year ends.
            String hDate = cursor.getString(cursor.getColumnIndexOrThrow("first_harvest_date"));
            int hWindow = cursor.getInt(cursor.getColumnIndexOrThrow("harvest_window"));

            tableRow = inflater.inflate(R.layout.row_plan_sheet, tableLayout, false);

            ((TextView) tableRow.findViewById(R.id.field)).setText(fName);
            ((TextView) tableRow.findViewById(R.id.crop)).setText(cName + ", " + cVariety);
            ((TextView) tableRow.findViewById(R.id.plantingDate)).setText(FarmUtils.toDisplayMonthDate(pDate));

            // Locale.US keeps the yyyy-MM-dd pattern fixed for parsing and formatting whatever the
            // device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            try {
                final Calendar hDateCal = Calendar.getInstance();
                // SimpleDateFormat.parse is declared to be able to return null, so requireNonNull
                // makes that case fail here rather than inside Calendar.
                hDateCal.setTime(Objects.requireNonNull(sdf.parse(hDate)));
                hDateCal.add(Calendar.DATE, hWindow);
                final StringBuilder values = new StringBuilder();
                values.append(FarmUtils.toDisplayMonthDate(hDate))
                        .append(" - ")
                        .append(FarmUtils.toDisplayMonthDate(sdf.format(hDateCal.getTime())))
                        .append("\n");
                ((TextView) tableRow.findViewById(R.id.harvestDate))
                        .setText(values.toString());
            } catch (ParseException e) {
                // On a parse failure the row is still added, with the harvest cell left at its
                // default text from the layout.
                e.printStackTrace();
            }

            tableLayout.addView(tableRow);
        }
        FarmUtils.closeCursor(cursor);
    }
}
