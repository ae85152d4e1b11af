/*
 * Shows a planting report as an on-screen table and can export the same data to a PDF. Four pieces
 * of state drive both outputs: cropKey and fieldKey (set from the two spinners) and periodKey with
 * startDate/endDate (set from the options menu or the date-range picker). Each change calls
 * refreshReport, which rebuilds the title and the table, and both turn the period into query
 * bounds through getPeriodBounds. The print menu item goes through printReport and the
 * storage-permission checks before generateReport writes and opens the PDF with the same filters.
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
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import enums.EntityType;
import enums.PlantingStatus;

import app.report.PlantingReport;

import app.helper.FarmUtils;

import time.DateBuilder;

/**
 * Registered as the listener for both a single-date picker and the date-range picker; only the
 * range callback changes the shown report.
 */
public class PlantingReportActivity extends PasscodeActivity implements
		DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {
	@BindView(R.id.report_title) TextView reportTitle;
	@BindView(R.id.table_assets) TableLayout tableLayout;
	@BindView(R.id.toolbar_spinner) CustomSearchableSpinner fieldSpinner;
	@BindView(R.id.toolbar_spinner_2) CustomSearchableSpinner cropSpinner;

	/**
	 * The same adapter instance feeds populateTable and generateReport, so the table and the PDF
	 * rows come from identical fetchForReport arguments.
	 */
	PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
	/**
	 * "default" means no crop or field filter. generateReport skips the name lookup for it,
	 * leaving the name empty, and onCreate uses it as the map key of the entry to preselect.
	 */
	String fieldKey = "default", cropKey = "default";

	private PlantingReport pdfWriter;
	/**
	 * The value must be one of the "group_by_..." keys. An unknown key makes getPeriodBounds
	 * return two nulls, buildReportTitle return an empty title and selectPeriodMenuItem check
	 * group_by_all.
	 */
	String periodKey = WalletApplication.getDefaultReportsPeriod();
	/**
	 * These are read only for "group_by_custom". Every other menu choice sets both back to null.
	 */
	String startDate = null, endDate = null;
	/**
	 * Filled by populateSpinnerFromCursor and read back by getSelectedKey. Insertion order is
	 * kept, so the map order follows the cursor order.
	 */
	LinkedHashMap<String, String> fieldMap = new LinkedHashMap<>();
	List<String> fieldLabels = new ArrayList<>();
	LinkedHashMap<String, String> cropMap = new LinkedHashMap<>();
	List<String> cropLabels = new ArrayList<>();

	// True only when both storage permissions are denied
	private boolean lacksStoragePermissions() {
		// Returns false as soon as either permission is granted, so printReport then calls
		// generateReport directly.
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}


	/**
	 * Builds the PDF in a fixed order: it reads farm name and location from the default
	 * preferences (with fallback prompts), resolves the crop and field names, and writes the logo,
	 * document info, title, table and footer. It then calls closeDocument before openReport is
	 * given this activity.
	 */
	private void generateReport() {
		FarmUtils.showToast("Generating report ....");

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String farmName = sharedPreferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
		String farmLocation = sharedPreferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");

		// Uses the same bounds as populateTable, so the PDF lists the rows that are on screen.
		String[] periodBounds = getPeriodBounds(periodKey, startDate, endDate);

		// buildReportTitle works the bounds out again from periodKey. The dates passed in matter
		// only for the custom range.
		String rightAlignedText = buildReportTitle(startDate, endDate);

		String cropName = "";
		String fieldName = "";
		// A null cursor leaves the name empty, and the title line then reads "Crop: " with nothing
		// after it.
		if (!"default".equals(cropKey)) {
			Cursor cCrop = CropAdapter.getInstance().getCrop(cropKey);
			cropName = cCrop != null ? cCrop.getString(cCrop.getColumnIndexOrThrow("name")) : "";
			FarmUtils.closeCursor(cCrop);
		}

		if (!"default".equals(fieldKey)) {
			Cursor cField = FieldAdapter.getInstance().getField(fieldKey);
			fieldName = cField != null ? cField.getString(cField.getColumnIndexOrThrow("name")) : "";
			FarmUtils.closeCursor(cField);
		}

		pdfWriter = new PlantingReport(getApplicationContext());
		pdfWriter.writeReport();
		pdfWriter.addLogo();

		pdfWriter.setDocumentInfo("Planting Report", "Planting Report", "My Crop Manager");
		// The middle block stacks the report name, the crop and field lines and the period line
		// from buildReportTitle, which can itself span two lines.
		pdfWriter.addTitle(farmName + "\n" + farmLocation, "Planting Report \nCrop: " + cropName + "\nField: " + fieldName  +"\n" + rightAlignedText, FarmUtils.currentDateTimeString());
		// Eight column headers are passed here, while the on-screen table fills only six cells per
		// row.
		pdfWriter.addRecordsTable(new String[]{"Planting", "Date", "Planted", "Estimated", "Harvested", "Units", "Status", "Notes"}, plantingAdapter.fetchForReport(fieldKey, cropKey, periodBounds[0], periodBounds[1]));

		// The footer is written after a page break, so it lands on a page after the table.
		pdfWriter.newPage();
		pdfWriter.addWebsiteFooter();
		pdfWriter.closeDocument();

		pdfWriter.openReport(this);
	}

	/**
	 * Maps periodKey to a {start, end} pair. The custom key returns the stored dates unchanged,
	 * which are null until a range has been picked. Preset keys pass a fixed code to
	 * FarmUtils.dateRangeForPreset. "group_by_all" and any unknown key return {null, null}, and
	 * those nulls go straight to fetchForReport. The method is static and reads no activity state.
	 */
	static String[] getPeriodBounds(String periodKey, String startDate, String endDate) {
		return switch (periodKey) {
			case "group_by_custom" -> new String[]{startDate, endDate};
			case "group_by_month" -> FarmUtils.dateRangeForPreset(1);
			case "group_by_3_months" -> FarmUtils.dateRangeForPreset(3);
			case "group_by_6_months" -> FarmUtils.dateRangeForPreset(6);
			case "group_by_12_months" -> FarmUtils.dateRangeForPreset(12);
			case "group_by_7_days" -> FarmUtils.dateRangeForPreset(-1);
			case "group_by_current_year" -> FarmUtils.dateRangeForPreset(14);
			case "group_by_last_month" -> FarmUtils.dateRangeForPreset(0);
			case "group_by_last_6_years" -> FarmUtils.dateRangeForPreset(17);
			case "group_by_last_3_years" -> FarmUtils.dateRangeForPreset(16);
			case "group_by_last_year" -> FarmUtils.dateRangeForPreset(15);
			default -> new String[]{null, null};
		};
	}

	/**
	 * The signature matches DialogInterface.OnClickListener so the rationale dialog can call it.
	 * Request code 200 is the one onRequestPermissionsResult handles.
	 */
	private void requestStoragePermissions(DialogInterface dialogInterface, int i) {
		ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		}, 200);
	}

	/**
	 * Rebuilds the whole table from a fresh query. The header is inflated from the same row layout
	 * as the data rows so the columns line up, and it gets its own texts, primary colour and bold
	 * type.
	 */
	private void populateTable() {
		String[] periodBounds = getPeriodBounds(periodKey, startDate, endDate);
		// Each refresh redraws from scratch. Without this, the old header and rows would stay
		// above the new ones.
		tableLayout.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		Cursor cursor = plantingAdapter.fetchForReport(fieldKey, cropKey, periodBounds[0], periodBounds[1]);

		View header_row = layoutInflater.inflate(R.layout.row_planting_sheet, tableLayout, false);

		TextView planting = header_row.findViewById(R.id.planting);
		TextView date = header_row.findViewById(R.id.date);
		TextView planted = header_row.findViewById(R.id.planted);
		TextView estimated = header_row.findViewById(R.id.estimated);
		TextView harvested = header_row.findViewById(R.id.harvested);
		TextView status = header_row.findViewById(R.id.status);

		planting.setText("Planting");
		date.setText("Date");
		planted.setText("Planted");
		estimated.setText("Estimated");
		harvested.setText("Harvested");
		status.setText("Status");

		planting.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
		date.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
		planted.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
		harvested.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
		status.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
		estimated.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));

		planting.setTypeface(Typeface.DEFAULT_BOLD);
		planted.setTypeface(Typeface.DEFAULT_BOLD);
		harvested.setTypeface(Typeface.DEFAULT_BOLD);
		status.setTypeface(Typeface.DEFAULT_BOLD);
		estimated.setTypeface(Typeface.DEFAULT_BOLD);

		tableLayout.addView(header_row);

		// moveToNext starts before the first row and visits each record once. An empty result
		// leaves only the header.
		while (cursor.moveToNext()) {
			String plantingName = cursor.getString(cursor.getColumnIndexOrThrow("planting_name"));
			String plantingDate = cursor.getString(cursor.getColumnIndexOrThrow("planted_date"));
			String field = cursor.getString(cursor.getColumnIndexOrThrow("field_name"));
			float plantedValue = cursor.getFloat(cursor.getColumnIndexOrThrow("planted"));
			// "plating_status" is used as written. getColumnIndexOrThrow throws
			// IllegalArgumentException if the query returns no column with exactly this name.
			String stat = cursor.getString(cursor.getColumnIndexOrThrow("plating_status"));
			float estimatedValue = cursor.getFloat(cursor.getColumnIndexOrThrow("estimated_yield"));
			float harvestedValue = cursor.getFloat(cursor.getColumnIndexOrThrow("harvested"));

			View table_item = layoutInflater.inflate(R.layout.row_planting_sheet, tableLayout, false);

			((TextView) table_item.findViewById(R.id.planted)).setText(FarmUtils.formatFloat(plantedValue) + "");
			((TextView) table_item.findViewById(R.id.date)).setText(FarmUtils.toDisplayMonthDate(plantingDate));
			((TextView) table_item.findViewById(R.id.planting)).setText(plantingName + " (" + field + ")");
			((TextView) table_item.findViewById(R.id.harvested)).setText(FarmUtils.formatFloat(harvestedValue) + "");
			((TextView) table_item.findViewById(R.id.estimated)).setText(FarmUtils.formatFloat(estimatedValue) + "");

			TextView statusTextView = table_item.findViewById(R.id.status);
			// The text comes from parseCropStatus, but the colour is tested on the raw column
			// value: only a value equal to "HARVESTED" gets the accent colour, and anything else
			// gets primary.
			statusTextView.setText(FarmUtils.parseCropStatus(stat).toString());

			statusTextView.setTextColor(
					PlantingStatus.HARVESTED.name().equals(stat) ? ContextCompat.getColor(this, R.color.theme_accent) : ContextCompat.getColor(this, R.color.theme_primary)
			);

			tableLayout.addView(table_item);
		}
		// Closed after the loop, so the cursor is released once every row has been added.
		FarmUtils.closeCursor(cursor);
	}


	/**
	 * On API 33 and above, storage permissions are not checked and the report is generated at
	 * once. Below that, either granted permission is enough. If the system asks for a rationale
	 * for both permissions, a dialog is shown whose Yes button starts the request; otherwise the
	 * request goes out directly. Both paths use code 200, and the result comes back in
	 * onRequestPermissionsResult.
	 */
	private void checkPermissionsThenGenerate() {
		if (Build.VERSION.SDK_INT >= 33 ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			generateReport();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
				ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.permission_necessary));
			builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
			builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
				requestStoragePermissions(dialog, which);
			});
			final AlertDialog alert = builder.create();
			alert.show();
			Log.e("", "permission denied, show dialog");
		} else {
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			}, 200);

		}
	}

	/**
	 * The end date is one day before the picker's "to". For example, from 1 March and to 1 April
	 * store an end of 31 March. Both dates are kept as strings from formatIsoDate, then the report
	 * refreshes.
	 */
	@Override
	public void onDateRangeSelected(Date from, Date to) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(to);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		startDate = FarmUtils.formatIsoDate(from);
		endDate = FarmUtils.formatIsoDate(calendar.getTime());
		refreshReport();
	}

	/**
	 * Reads the period from the periodKey field and takes the dates as arguments. Each preset puts
	 * its label into title_data and adds "(start - end)" in display form. A null bound shows as
	 * empty, so a custom range with no dates yet shows "( - )". "group_by_all" gets the label
	 * only, and unknown keys give an empty string.
	 */
	public String buildReportTitle(String startDate, String endDate) {
		String reportTitle;
		String[] reportInterval = getPeriodBounds(periodKey, startDate, endDate);
		String p1 = reportInterval[0];
		String p2 = reportInterval[1];
		System.out.println("p1: " + p1 + ", p2: " + p2);

		String formattedP1 = p1 == null ? "" : FarmUtils.toDisplayMonthDate(p1);
		String formattedP2 = p2 == null ? "" : FarmUtils.toDisplayMonthDate(p2);

		switch (periodKey) {
			case "group_by_custom": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_month": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_current_year": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_3_months": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_6_months": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_12_months": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_last_month": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_7_days": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_last_year": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_last_3_years": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_last_6_years": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n(" + formattedP1 + " - " + formattedP2 + ")";
				break;
			}

			case "group_by_all": {
				reportTitle = String.format(getString(R.string.title_data), getString(R.string.period_all));
				break;
			}

			default:
				reportTitle = "";
		}

		return reportTitle;
	}

	/**
	 * The app-level export permission is checked first; if it is missing, a warning toast ends
	 * with the permission label. Otherwise the report is generated directly when at least one
	 * storage permission is held, and in every other case checkPermissionsThenGenerate decides.
	 */
	public void printReport() {
		if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
			if (!lacksStoragePermissions()) {
				generateReport();
			} else {
				checkPermissionsThenGenerate();
			}
		} else {
			FarmUtils.showWarningToast(getString(R.string.not_allowed) +
					WalletApplication.exportReportsPermissionLabel);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * ButterKnife.bind must run before anything touches the bound views. Both spinners are filled
	 * and given listeners, then set to their "default" entry. The final refreshReport draws the
	 * first table with no crop or field filter and the starting period.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_harvest_report);
		ButterKnife.bind(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.empty));
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

		Cursor cCrop = CropAdapter.getInstance().fetchAllRecords();
		FarmUtils.populateSpinnerFromCursor(cropMap, cropLabels, cropSpinner, cCrop, getString(R.string.search_for_record), this, EntityType.CROPS.name(), true);
		cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Child 0 is the view shown in the closed spinner. If it is still null, the
				// selection is ignored and cropKey keeps its previous value.
				TextView v = (TextView) parent.getChildAt(0);
				if (v != null) {
					v.setTextColor(Color.WHITE);
					cropKey = FarmUtils.getSelectedKey(cropMap, cropSpinner);
					refreshReport();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Finds the position of the label stored under the "default" key, so the spinner starts on
		// the unfiltered entry.
		int cropPos = FarmUtils.findLabelIndex(cropSpinner, cropMap.get("default"));
		cropSpinner.setSelection(cropPos);

		Cursor fieldCursor = FieldAdapter.getInstance().fetchAllRecords();
		FarmUtils.populateSpinnerFromCursor(fieldMap, fieldLabels, fieldSpinner, fieldCursor, getString(R.string.search_for_record), this, EntityType.FIELDS.name(), true);
		fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same rule as the crop spinner: a null child view leaves fieldKey unchanged and
				// skips the refresh.
				TextView v = (TextView) parent.getChildAt(0);
				if (v != null) {
					v.setTextColor(Color.WHITE);
					fieldKey = FarmUtils.getSelectedKey(fieldMap, fieldSpinner);
					refreshReport();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		int fieldPos = FarmUtils.findLabelIndex(fieldSpinner, fieldMap.get("default"));
		fieldSpinner.setSelection(fieldPos);


		refreshReport();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The period item is checked on every inflation, so the menu shows the current periodKey,
		// including one kept from the default setting.
		getMenuInflater().inflate(R.menu.report_actions_detailed_no_pdf, menu);
		selectPeriodMenuItem(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Calendar months are zero-based, as the picker delivers them. The chosen date is stored as
	 * Date.toString text in startDate, and nothing is refreshed.
	 */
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
		// Every period case checks its item, stores its key, clears both dates and refreshes.
		// print_pdf goes through printReport. Unknown ids return false without calling super.
		switch (item.getItemId()) {
			case android.R.id.home -> {
				setResult(RESULT_CANCELED);
				finish();
			}
			case R.id.group_by_custom -> {
				item.setChecked(true);
				periodKey = "group_by_custom";
				startDate = null;
				endDate = null;
				// The custom choice does not refresh here. The table updates only once
				// onDateRangeSelected delivers a range. The picker allows dates up to the end of the
				// day one month ahead.
				DateRangePickerDialogFragment.newInstance(1577826000000L, new DateBuilder().addMonths(1).endOfDay().getTime(), this)
						.show(getSupportFragmentManager(), "range_dialog");
				return true;
			}

			case R.id.group_by_current_year -> {
				item.setChecked(true);
				periodKey = "group_by_current_year";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_3_months -> {
				item.setChecked(true);
				periodKey = "group_by_3_months";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_6_months -> {
				item.setChecked(true);
				periodKey = "group_by_6_months";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_12_months -> {
				item.setChecked(true);
				periodKey = "group_by_12_months";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_last_month -> {
				item.setChecked(true);
				periodKey = "group_by_last_month";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_7_days -> {
				item.setChecked(true);
				periodKey = "group_by_7_days";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_month -> {
				item.setChecked(true);
				periodKey = "group_by_month";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_last_year -> {
				item.setChecked(true);
				periodKey = "group_by_last_year";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_last_6_years -> {
				item.setChecked(true);
				periodKey = "group_by_last_6_years";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_last_3_years -> {
				item.setChecked(true);
				periodKey = "group_by_last_3_years";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_all -> {
				item.setChecked(true);
				periodKey = "group_by_all";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.print_pdf -> {
				printReport();
				return true;
			}

			default -> {
				return false;
			}
		}
		// Only the home case reaches this line, because every other case returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Both permission requests in this class use code 200, and any other code is passed to
		// super.
		if (requestCode == 200) {
			// Empty arrays, as when the request is interrupted, finish the activity the same way a
			// denial does.
			if (permissions.length > 0 && grantResults.length > 0) {
				boolean allPerm = true;
				// The loop checks every result without stopping early. A single denied entry is
				// enough to finish the activity instead of generating the report.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allPerm = false;
					}
				}
				// Permission Granted
				if (allPerm) {
					generateReport();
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

	void refreshTable() {
		populateTable();
	}

	/**
	 * Must run on a menu that contains all these ids. "group_by_all" and any unknown key map to
	 * R.id.group_by_all.
	 */
	void selectPeriodMenuItem(Menu menu) {
		int selectedItemId = switch (periodKey) {
			case "group_by_current_year" -> R.id.group_by_current_year;
			case "group_by_month" -> R.id.group_by_month;
			case "group_by_7_days" -> R.id.group_by_7_days;
			case "group_by_custom" -> R.id.group_by_custom;
			case "group_by_last_year" -> R.id.group_by_last_year;
			case "group_by_12_months" -> R.id.group_by_12_months;
			case "group_by_3_months" -> R.id.group_by_3_months;
			case "group_by_6_months" -> R.id.group_by_6_months;
			case "group_by_last_month" -> R.id.group_by_last_month;
			case "group_by_last_6_years" -> R.id.group_by_last_6_years;
			case "group_by_last_3_years" -> R.id.group_by_last_3_years;
			default -> R.id.group_by_all; // Default to all if not matched
		};
		menu.findItem(selectedItemId).setChecked(true);
	}

	/**
	 * The single refresh point for spinner changes, menu period choices, a picked date range and
	 * onCreate. The title is set before the table is rebuilt, and both read the current periodKey
	 * and dates.
	 */
	void refreshReport() {
		reportTitle.setText(buildReportTitle(startDate, endDate));
		refreshTable();
	}
}
