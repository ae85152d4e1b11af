/*
 * Shows a treatment report screen that filters records by period, field and treatment type, and
 * exports the same selection to a PDF. The screen has a per-type count table and a dated list of
 * treatments. The period key, the custom startDate/endDate pair, selectedFieldId and
 * treatmentTypeName are shared state. Menu items, the two spinners and the date range picker
 * change that state and then call refreshReport, which rebuilds the title and both tables.
 * getPeriodDates turns the period key into the start and end bounds used by every query, the title
 * and the PDF. Export checks an app-level permission, and storage permissions below API 33, before
 * generateReport writes and opens the PDF.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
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
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import time.DateBuilder;
import enums.EntityType;
import enums.TreatmentType;
import app.report.TreatmentReport;
import app.helper.FarmUtils;

/**
 * Listens to both a plain date picker and a date range picker. Only the range picker's callback
 * refreshes the report.
 */
public class TreatmentsReportActivity extends PasscodeActivity
		implements DatePickerDialog.OnDateSetListener, DateRangePickerDialogFragment.DateRangeListener {

	/**
	 * Filled by populateTotalsTable with one count row per treatment type.
	 */
	@BindView(R.id.table_records)
	TableLayout tableLayout;

	/**
	 * Filled by populateTreatmentsTable with one row per treatment record.
	 */
	@BindView(R.id.table_records_reductions)
	TableLayout tableLayoutReductions;


	@BindView(R.id.toolbar_spinner)
	CustomSearchableSpinner fieldSpinner;

	@BindView(R.id.treatmentTypeSpinner)
	Spinner treatmentTypeSpinner;

	@BindView(R.id.report_title)
	TextView reportTitle;
	/**
	 * Replaced with a new writer on every export, so no state carries over between PDFs.
	 */
	private TreatmentReport pdfWriter;

	TreatmentAdapter treatmentAdapter = TreatmentAdapter.getInstance();
	FieldAdapter fieldAdapter = FieldAdapter.getInstance();
	/**
	 * Period key. It must match a case in getPeriodDates, buildReportTitle and
	 * checkPeriodMenuItem. An unmatched key gives null bounds, an empty title and the "all" menu
	 * item checked.
	 */
	String period = WalletApplication.getDefaultTasksReportsPeriod();
	/**
	 * Only read by getPeriodDates for "group_by_custom". Every other period menu item resets it
	 * and endDate to null.
	 */
	String startDate = null;

	String endDate = null;
	/**
	 * "default" and DEFAULT's name are sentinels for "no field filter" and "all types".
	 * generateReport then prints an empty field name or type.
	 */
	String selectedFieldId = "default", treatmentTypeName = TreatmentType.DEFAULT.name();
	/**
	 * Keys are field ids, with a "default" key for the no-field entry, and values are spinner
	 * labels. It is filled together with fieldNames by populateSpinnerFromCursor in onCreate.
	 */
	LinkedHashMap<String, String> fieldIdsByName = new LinkedHashMap<>();
	List<String> fieldNames = new ArrayList<String>();

	/**
	 * Returns true only when neither the write nor the read storage permission is granted.
	 * exportReport uses it to decide whether the permission flow is needed.
	 */
	private boolean hasStoragePermissions() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Builds the PDF from the current filters: farm name and location come from default shared
	 * preferences, with hint text when unset. The title, summary and records are derived from the
	 * same period bounds the on-screen tables use.
	 */
	private void generateReport() {
		FarmUtils.showToast("Generating report ....");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String farmName = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
		String farmLocation = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
		// For example, with the DEFAULT type selected the PDF title shows "Type: " with nothing
		// after it. Any other name is turned back into its category for display.
		String treatmentType = TreatmentType.DEFAULT.name().equals(treatmentTypeName) ? "" : FarmUtils.parseInputCategory(treatmentTypeName).toString();
		String fieldName = "";
		// The field name is looked up only for a real field id. The cursor is passed to
		// closeCursor whether or not it was null.
		if (!"default".equals(selectedFieldId)) {
			Cursor field = fieldAdapter.getField(selectedFieldId);
			if (field != null) {
				fieldName = field.getString(field.getColumnIndexOrThrow("name"));
			}
			FarmUtils.closeCursor(field);
		}
		// Both calls recompute the bounds from period, so for preset periods the stored
		// startDate/endDate are ignored.
		String datesRange = buildReportTitle(startDate, endDate);
		String[] dates = getPeriodDates(period, startDate, endDate);
		//create pdf
		pdfWriter = new TreatmentReport(getApplicationContext());
		pdfWriter.writeReport();
		pdfWriter.addLogo();
		pdfWriter.setDocumentInfo("Treatment Report", "Treatment Report", "My Crop Manager");
		pdfWriter.addTitle(farmName + "\n" + farmLocation, "Treatment Report\n  Field: " + fieldName + "\n Type: " + treatmentType + "\n" + datesRange, FarmUtils.currentDateTimeString());
		// The summary table receives the raw filter values and bounds and does its own counting,
		// separately from populateTotalsTable.
		pdfWriter.addSummaryTable(new String[]{"Type", "No. of Times"}, dates[0], dates[1], selectedFieldId, treatmentTypeName);
		// The records come from getTreatmentsByPeriod, which is a different adapter query from the
		// getTreatments call behind the on-screen list.
		pdfWriter.addRecordsTable(new String[]{"Date", "Type", "Field", "Planting", "Product", "Qty", "Status", "Notes"}, queryTreatments());
		pdfWriter.addWebsiteFooter();
		pdfWriter.closeDocument();

		pdfWriter.openReport(this);
	}

	/**
	 * Pure mapping from a period key to {start, end}. Preset keys pass a code to
	 * FarmUtils.dateRangeForPreset. For example, "group_by_3_months" passes 3, while "due_21_days"
	 * passes -8 and "due_14_days" passes -7, so the codes do not follow key order.
	 * "group_by_custom" returns p1 and p2 unchanged. Any other key, including "group_by_all",
	 * yields two nulls that are passed on to the adapter queries.
	 */
	static String[] getPeriodDates(String period, String p1, String p2) {
		switch (period) {
			case "due_7_days" -> {
				return FarmUtils.dateRangeForPreset(-6);
			}

			case "due_21_days" -> {
				return FarmUtils.dateRangeForPreset(-8);
			}

			case "due_14_days" -> {
				return FarmUtils.dateRangeForPreset(-7);
			}

			case "due_today" -> {
				return FarmUtils.dateRangeForPreset(-4);
			}

			case "due_2_days" -> {
				return FarmUtils.dateRangeForPreset(-5);
			}

			case "last_2_days" -> {
				return FarmUtils.dateRangeForPreset(-2);
			}

			case "group_by_month" -> {
				return FarmUtils.dateRangeForPreset(1);
			}

			case "group_by_last_month" -> {
				return FarmUtils.dateRangeForPreset(0);
			}

			case "group_by_3_months" -> {
				return FarmUtils.dateRangeForPreset(3);
			}

			case "group_by_12_months" -> {
				return FarmUtils.dateRangeForPreset(12);
			}

			case "group_by_6_months" -> {
				return FarmUtils.dateRangeForPreset(6);
			}

			case "group_by_7_days" -> {
				return FarmUtils.dateRangeForPreset(-1);
			}
			case "group_by_last_3_years" -> {
				return FarmUtils.dateRangeForPreset(16);
			}
			case "group_by_last_6_years" -> {
				return FarmUtils.dateRangeForPreset(17);
			}
			case "group_by_current_year" -> {
				return FarmUtils.dateRangeForPreset(14);
			}
			case "group_by_last_year" -> {
				return FarmUtils.dateRangeForPreset(15);
			}
			case "group_by_custom" -> {
				return new String[]{p1, p2};
			}
			default -> {
				return new String[]{null, null};
			}
		}
	}

	/**
	 * The spinner position indexes TreatmentType.values() directly. This works because onCreate
	 * builds the spinner adapter from that same array in the same order.
	 */
	private TreatmentType getSelectedTreatmentType() {
		int selectedID = treatmentTypeSpinner.getSelectedItemPosition();
		return TreatmentType.values()[selectedID];
	}



	private Cursor queryTreatments() {
		String[] dates = getPeriodDates(period, startDate, endDate);
		// The local endDate shadows the field of the same name. The field is read only through
		// getPeriodDates.
		String startDte = dates[0], endDate = dates[1];
		return treatmentAdapter.getTreatmentsByPeriod(startDte, endDate, selectedFieldId, treatmentTypeName);
	}

	/**
	 * Reached from the rationale dialog's positive button. It uses the same request code, 200,
	 * that onRequestPermissionsResult checks for.
	 */
	private void onStoragePermissionDialogOk(DialogInterface dialog, int which) {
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
	 * Rebuilds the list table from scratch: a bold header row (Date, Type, Product) reuses the
	 * month/total/consumed cells, then one row is added per cursor record.
	 */
	private void populateTreatmentsTable(TableLayout tableLayout, String[] dates) {
		tableLayout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		Cursor results = treatmentAdapter.getTreatments(dates[0], dates[1], selectedFieldId, treatmentTypeName);

		View view = inflater.inflate(R.layout.row_treatments_sheet, tableLayout, false);
		((TextView) view.findViewById(R.id.month)).setText("Date");
		((TextView) view.findViewById(R.id.month)).setTypeface(Typeface.DEFAULT_BOLD);
		TextView totalView = view.findViewById(R.id.total);
		TextView consumedView = view.findViewById(R.id.consumed);
		consumedView.setTextColor(getResources().getColor(R.color.theme_accent));
		totalView.setTextColor(getResources().getColor(R.color.theme_primary));
		totalView.setText("Type");
		consumedView.setText("Product");
		consumedView.setTypeface(Typeface.DEFAULT_BOLD);
		totalView.setTypeface(Typeface.DEFAULT_BOLD);
		tableLayout.addView(view);

		while (results.moveToNext()) {

			String type = results.getString(results.getColumnIndexOrThrow("type"));
			String date = results.getString(results.getColumnIndexOrThrow("date"));
			String product = results.getString(results.getColumnIndexOrThrow("product_used"));
			// Records with a blank type get no row, so the row count can be lower than the cursor
			// count.
			if (FarmUtils.isBlank(type)) {
				continue;
			}
			view = inflater.inflate(R.layout.row_treatments_sheet, tableLayout, false);
			((TextView) view.findViewById(R.id.month)).setText(FarmUtils.toDisplayMonthDate(date));
			((TextView) view.findViewById(R.id.total)).setText(FarmUtils.parseInputCategory(type).toString());
			((TextView) view.findViewById(R.id.consumed)).setText(product);
			((TextView) view.findViewById(R.id.consumed)).setTextColor(getResources().getColor(R.color.theme_accent));

			tableLayout.addView(view);
		}
		// Closed after the loop; the cursor is not read again.
		FarmUtils.closeCursor(results);
	}

	/**
	 * Rebuilds the totals table with a bold "Type / No. of Times" header followed by count rows.
	 */
	private void populateTotalsTable(TableLayout tableLayout, String[] dates) {
		tableLayout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.row_item_total_sheet, tableLayout, false);
		((TextView) view.findViewById(R.id.month)).setText("Type");
		((TextView) view.findViewById(R.id.month)).setTypeface(Typeface.DEFAULT_BOLD);

		TextView _view = view.findViewById(R.id.total);
		_view.setTextColor(getResources().getColor(R.color.theme_accent));
		_view.setText("No. of Times");
		_view.setTypeface(Typeface.DEFAULT_BOLD);
		tableLayout.addView(view);

		// With DEFAULT selected, every other TreatmentType constant gets its own row and count
		// query. With N non-default constants, that is N queries and N rows, including types with
		// a count of 0.
		if (TreatmentType.DEFAULT.name().equals(treatmentTypeName)) {
			for (TreatmentType type : TreatmentType.values()) {
				if (TreatmentType.DEFAULT.name().equals(type.name())) {
					continue;
				}
				String treatmentType = type.toString();
				int treatments = treatmentAdapter.getTreatmentsTotal(dates[0], dates[1], selectedFieldId, type.name());
				view = inflater.inflate(R.layout.row_item_total_sheet, tableLayout, false);
				((TextView) view.findViewById(R.id.month)).setText(treatmentType);
				((TextView) view.findViewById(R.id.total)).setText(treatments + "");
				((TextView) view.findViewById(R.id.total)).setTextColor(getResources().getColor(R.color.theme_accent));
				tableLayout.addView(view);
			}
		} else {
			// A single type is selected, so only one count row is shown.
			String treatmentType = FarmUtils.parseInputCategory(treatmentTypeName).toString();
			int treatments = treatmentAdapter.getTreatmentsTotal(dates[0], dates[1], selectedFieldId, treatmentTypeName);
			view = inflater.inflate(R.layout.row_item_total_sheet, tableLayout, false);
			((TextView) view.findViewById(R.id.month)).setText(treatmentType);
			((TextView) view.findViewById(R.id.total)).setText(treatments + "");
			((TextView) view.findViewById(R.id.total)).setTextColor(getResources().getColor(R.color.theme_accent));
			tableLayout.addView(view);
		}
	}


	/**
	 * The rationale dialog is shown only when the system reports a rationale for both permissions.
	 * Any other combination requests both permissions directly with code 200.
	 */
	private void checkPermissionsAndGenerate() {
		// Storage permissions are not requested on Android 13 and above
		if (Build.VERSION.SDK_INT >= 33) {
			generateReport();
			return;
		}

		// Generate if either storage permission is already granted
		boolean hasWritePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		boolean hasReadPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (hasWritePerm || hasReadPerm) {
			generateReport();
		} else {
			// Check if permissions were previously denied
			boolean shouldShowWrite = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			boolean shouldShowRead = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

			if (shouldShowWrite && shouldShowRead) {
				// Permissions were denied before, show explanation dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setTitle(getString(R.string.permission_necessary));
				builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
				// The positive button only re-requests the permissions; cancelling the dialog
				// leaves the report ungenerated.
				builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onStoragePermissionDialogOk(dialog, which));
				AlertDialog alert = builder.create();
				alert.show();
				Log.e("", "permission denied, show dialog");
			} else {
				// Request the permissions directly
				ActivityCompat.requestPermissions(this, new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE
				}, 200);
			}
		}
	}
	/**
	 * The end date from the picker is moved back one day before it is stored, so the stored end is
	 * the day before the picker's end. Both bounds are stored as ISO date strings, then the screen
	 * refreshes.
	 */
	@Override
	public void onDateRangeSelected(Date start, Date end) {
		java.util.Calendar c = java.util.Calendar.getInstance();

		c.setTime(end);

		// Subtract one day from the end date
		c.add(java.util.Calendar.DATE, -1);
		startDate = FarmUtils.formatIsoDate(start);
		endDate = FarmUtils.formatIsoDate(c.getTime());
		refreshReport();
	}

	/**
	 * Recomputes the bounds from period, so p1 and p2 only matter for "group_by_custom". Null
	 * bounds become empty strings in the range suffix. A key with no case, such as an unknown
	 * period, returns an empty title.
	 */
	public String buildReportTitle(String p1, String p2) {
		String[] dates = getPeriodDates(period, p1, p2);
		p1 = dates[0];
		p2 = dates[1];
		System.out.println("p1: " + p1 + ", p2: " + p2);
		String pp1 = p1 == null ? "" : FarmUtils.toDisplayMonthDate(p1);
		String pp2 = p2 == null ? "" : FarmUtils.toDisplayMonthDate(p2);
		String dt = "";
		switch (period) {
			// "All" has no range suffix because its bounds are null.
			case "group_by_all" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_all));
			case "due_7_days" -> dt = String.format(getString(R.string.title_data), getString(R.string.due_7_days)) + "\n (" +
							pp1 + " - " + pp2 + ")";

			case "due_21_days" -> dt = String.format(getString(R.string.title_data), getString(R.string.due_21_days)) + "\n (" +
							pp1 + " - " + pp2 + ")";

			case "due_14_days" -> dt = String.format(getString(R.string.title_data), getString(R.string.due_14_days)) + "\n (" +
							pp1 + " - " + pp2 + ")";

			// "Today" is shown without a date range suffix, unlike the other due_* periods.
			case "due_today" -> dt = String.format(getString(R.string.title_data), getString(R.string.due_today));

			case "due_2_days" -> dt = String.format(getString(R.string.title_data), getString(R.string.due_2_days)) + "\n (" +
							pp1 + " - " + pp2 + ")";


			case "group_by_month" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_current_month)) + " \n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_last_month" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_last_month)) + " \n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_12_months" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_12_months)) + "\n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_6_months" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_6_months)) + "\n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_3_months" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_3_months)) + " \n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_7_days" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_7_days)) + " \n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_last_3_years" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_last_3_years)) + "\n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_last_6_years" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_last_6_years)) + "\n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_current_year" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_current_year)) + "\n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_last_year" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_last_year)) + "\n(" +
							pp1 + " - " + pp2 + ")";

			case "group_by_custom" -> dt = String.format(getString(R.string.title_data), getString(R.string.period_custom_date_range)) + "\n(" +
							pp1 + " - " + pp2 + ")";

		}
		return dt;
	}

	/**
	 * The order matters. Views are bound before use, the type spinner gets its adapter before its
	 * listener, and the field spinner is filled before its default entry is selected and the
	 * report is first drawn.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatment_report);
		ButterKnife.bind(this);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		toolbar.setTitle(this.getString(R.string.empty));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		// Lists every TreatmentType, including DEFAULT, so position 0 and onward map straight back
		// through getSelectedTreatmentType.
		treatmentTypeSpinner.setAdapter(new ArrayAdapter<TreatmentType>(this, R.layout.spinner_dropdown_item, TreatmentType.values()));

		// Fills fieldIdsByName and fieldNames from all field records and sets up the searchable
		// spinner with a search prompt.
		Cursor fieldCursor = FieldAdapter.getInstance().fetchAllRecords();
		FarmUtils.populateSpinnerFromCursor(fieldIdsByName, fieldNames, fieldSpinner, fieldCursor, getString(R.string.search_for_record), this, EntityType.FIELDS.name(), true);
		fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The selection is applied only when the spinner has a rendered child view. The
				// white text styles that child on the toolbar.
				if (((TextView) adapterView.getChildAt(0)) != null) {
					((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
					selectedFieldId = FarmUtils.getSelectedKey(fieldIdsByName, fieldSpinner);
					refreshReport();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		treatmentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				treatmentTypeName = getSelectedTreatmentType().name();
				refreshReport();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Looks up the label stored under the "default" key and selects it. Spinner listeners may
		// also fire during layout, so refreshReport can run more than once at startup.
		int selectedIndex = FarmUtils.findLabelIndex(fieldSpinner, fieldIdsByName.get("default"));
		fieldSpinner.setSelection(selectedIndex);
		refreshReport();

	}

	/**
	 * The "upcoming" and "past" items get colored, bold titles. One StyleSpan instance is applied
	 * to both strings.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_actions_detailed_with_plan, menu);

		MenuItem upcoming = menu.findItem(R.id.upcoming);
		SpannableString upcoming_ = new SpannableString(getString(R.string.upcoming));
		upcoming_.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_accent)), 0, upcoming_.length(), 0);
		StyleSpan bold = new StyleSpan(Typeface.BOLD);
		upcoming_.setSpan(bold, 0, upcoming_.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		upcoming.setTitle(upcoming_);

		MenuItem past = menu.findItem(R.id.past);
		SpannableString past_ = new SpannableString(getString(R.string.past));
		past_.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_primary)), 0, past_.length(), 0);
		past_.setSpan(bold, 0, past_.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		past.setTitle(past_);
		// Checks the menu item matching the current period, so the menu reflects a period restored
		// from the app default.
		checkPeriodMenuItem(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stores the picked date in Date.toString form; Calendar months here are zero-based. The
	 * report is not refreshed from this callback.
	 */
	@Override
	public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
		Calendar c = Calendar.getInstance();
		c.set(i, i1, i2);
		startDate = c.getTime().toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each period item follows one pattern: check the item, store its key, clear the custom
	 * bounds, and refresh. Unhandled item ids return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(Activity.RESULT_CANCELED);
				finish();
				return super.onOptionsItemSelected(item);
			case R.id.print_pdf: {
				exportReport();
				return true;
			}
			case R.id.group_by_month: {
				item.setChecked(true);
				period = "group_by_month";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}
			case R.id.group_by_last_month: {
				item.setChecked(true);
				period = "group_by_last_month";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_6_months: {
				item.setChecked(true);
				period = "group_by_6_months";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}
			case R.id.group_by_12_months: {
				item.setChecked(true);
				period = "group_by_12_months";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_3_months: {

				item.setChecked(true);
				period = "group_by_3_months";
				startDate = null;
				endDate = null;
				refreshReport();
				return true;
			}

			case R.id.group_by_7_days: {
				item.setChecked(true);
				period = "group_by_7_days";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}

			case R.id.group_by_all: {
				item.setChecked(true);
				period = "group_by_all";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}

			case R.id.group_by_last_3_years: {
				item.setChecked(true);
				period = "group_by_last_3_years";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}

			case R.id.group_by_last_6_years: {
				item.setChecked(true);
				period = "group_by_last_6_years";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}

			case R.id.group_by_current_year: {
				item.setChecked(true);
				period = "group_by_current_year";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}

			case R.id.group_by_last_year: {
				item.setChecked(true);
				period = "group_by_last_year";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}

			// Unlike the other period items, this one does not refresh. The report updates when
			// onDateRangeSelected receives the range. The picker's latest selectable date is one
			// day after now.
			case R.id.group_by_custom: {
				item.setChecked(true);
				period = "group_by_custom";
				startDate = null;
				endDate = null;
				// Earliest selectable date of the range picker
				DateRangePickerDialogFragment.newInstance(
								1577826000000L,
								new DateBuilder().plusDays(1).toDate().getTime(),
								this).show(getSupportFragmentManager(), "range_dialog");

				return true;
			}
			case R.id.due_today: {
				item.setChecked(true);
				period = "due_today";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}

			case R.id.due_2_days: {
				item.setChecked(true);
				period = "due_2_days";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}
			case R.id.due_7_days: {
				item.setChecked(true);
				period = "due_7_days";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}
			case R.id.due_14_days: {
				item.setChecked(true);
				period = "due_14_days";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}

			case R.id.due_21_days: {
				item.setChecked(true);
				period = "due_21_days";
				startDate = null;
				endDate = null;
				refreshReport();

				return true;
			}
		}
		return false;
	}

	/**
	 * For request code 200, the report is generated only if the result arrays are non-empty and
	 * every grant is PERMISSION_GRANTED. Empty arrays, which come from a cancelled request, and
	 * any denial both finish the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 200) {
			// If request is cancelled, the result arrays are empty.
			if (permissions.length > 0 && grantResults.length > 0) {
				boolean shouldGenerate = true;
				// Check all permissions were granted
				for (int grant : grantResults) {
					if (grant != PackageManager.PERMISSION_GRANTED) {
						shouldGenerate = false;
						break;
					}
				}
				if (shouldGenerate) {
					generateReport();
					return; // Success, report generated
				}
			}
			// Permissions denied, finish activity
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
	 * The app-level export permission is checked first; without it, a warning toast names the
	 * missing permission. With it, the storage flow runs only when neither storage permission is
	 * held; otherwise the PDF is generated directly.
	 */
	public void exportReport() {
		if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
			if (hasStoragePermissions()) {
				checkPermissionsAndGenerate();
			}else{
				generateReport();
			}
		} else {
			FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
		}
	}

	/**
	 * The bounds are computed once and shared, so both tables always cover the same range.
	 */
	void refreshTables() {
		String[] dates = getPeriodDates(period, startDate, endDate);
		populateTotalsTable(tableLayout, dates);
		populateTreatmentsTable(tableLayoutReductions, dates);
	}

	/**
	 * Maps the period key back to its menu item id. Any key without a case, including
	 * "group_by_all", checks the "all" item.
	 */
	void checkPeriodMenuItem(Menu menu) {
		int id;
		switch (period) {
			case "group_by_7_days":
				id = R.id.group_by_7_days;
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
			case "group_by_month":
				id = R.id.group_by_month;
				break;
			case "group_by_last_month":
				id = R.id.group_by_last_month;
				break;
			case "due_7_days":
				id = R.id.due_7_days;
				break;
			case "due_2_days":
				id = R.id.due_2_days;
				break;
			case "due_14_days":
				id = R.id.due_14_days;
				break;
			case "due_21_days":
				id = R.id.due_21_days;
				break;
			case "group_by_last_3_years":
				id = R.id.group_by_last_3_years;
				break;
			case "group_by_last_6_years":
				id = R.id.group_by_last_6_years;
				break;
			case "group_by_current_year":
				id = R.id.group_by_current_year;
				break;
			case "group_by_custom":
				id = R.id.group_by_custom;
				break;
			case "group_by_last_year":
				id = R.id.group_by_last_year;
				break;
			case "due_today":
				id = R.id.due_today;
				break;
			default:
				id = R.id.group_by_all;
		}
		menu.findItem(id).setChecked(true);
	}


	/**
	 * Single entry point after any filter change: the title is rebuilt from the same state as the
	 * tables, so the two stay in step.
	 */
	void refreshReport() {
		reportTitle.setText(buildReportTitle(startDate, endDate));
		refreshTables();
	}
}
