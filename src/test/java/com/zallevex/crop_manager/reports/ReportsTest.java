/*
 * Drives each report screen under Robolectric against records seeded through static helpers, then
 * reads the results back from the views: table rows as lists of cell texts, chart data sets, money
 * formatted by the app's own formatter, and the intents the screens launch. The seeding helpers
 * date records relative to today, so they fall inside or outside a report's period whenever the
 * tests run. The transactions fixture gives income 800 and expenses 450, and two tests reuse it.
 * Each test seeds its records before starting the activity, because the assertions made right
 * after start already expect the seeded rows. Each menu click or spinner change is followed by
 * idle() before the refreshed views are read.
 */
package com.zallevex.crop_manager.reports;

import static com.zallevex.crop_manager.Records.*;
import static com.zallevex.crop_manager.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.zallevex.crop_manager.Downloads;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.reports.BalanceSheetActivity;
import com.zallevex.crop_manager.ui.reports.FieldPlanReportActivity;
import com.zallevex.crop_manager.ui.reports.HarvestReportActivity;
import com.zallevex.crop_manager.ui.reports.LineChartActivity;
import com.zallevex.crop_manager.ui.reports.PlantingReportActivity;
import com.zallevex.crop_manager.ui.reports.ReportActivity;
import com.zallevex.crop_manager.ui.reports.TasksReportActivity;
import com.zallevex.crop_manager.ui.reports.TransactionsReportActivity;
import com.zallevex.crop_manager.ui.reports.TreatmentsReportActivity;
import com.zallevex.crop_manager.ui.sync.SubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.helper.FarmUtils;
import enums.TreatmentType;
import model.Crop;
import model.ExpenseCategoryModel;
import model.ExpenseModel;
import model.FieldModel;
import model.Harvest;
import model.Income;
import model.IncomeCategory;
import model.Planting;

/**
 * The reports hub and its seven reports: the totals and rows each computes from the records, the
 * charts, a PDF, a custom date range, and the subscription gate of the paid reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    // ---- records ----

    static String daysFromToday(int days) {
        // Moves the current local date by the given number of days, negative for the past, and
        // formats it as an ISO date string; Calendar.add rolls over month and year ends, so an
        // offset of -500 or +5 works on any day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return FarmUtils.formatIsoDate(calendar.getTime());
    }

    static void harvest(Planting planting, float amount, float rejected, double income) {
        // The rejected amount and the income are set on the record before it is handed to add, so
        // the stored harvest carries them.
        Harvest harvest = newHarvest(planting, daysFromToday(0), amount);
        harvest.setAmountRejected(rejected);
        harvest.setAmountIncome(income);
        add(harvest);
    }

    static Income income(String type, String name, double amount) {
        // Unlike harvest and expense, this does not store the record, so callers can attach a
        // category or planting before calling add themselves.
        return newIncome(type, name, amount, daysFromToday(0));
    }

    static void expense(String type, String name, double amount, ExpenseCategoryModel category) {
        // The category may be null, as for the "OTHER" expense; it is set before the record is
        // added so the stored row carries it.
        ExpenseModel expense = newExpense(type, name, amount, daysFromToday(0));
        expense.setExpenseCategory(category);
        add(expense);
    }

    /**
     * Income 500 (other) + 200 (category "Grants") + 100 (harvest of a maize planting) = 800;
     * expenses 300 (other "Diesel") + 150 (category "Seeds") = 450; all dated today.
     */
    static Planting transactions() {
        // The planting comes first so the harvest income below can point at it; it is returned so
        // a test can look up its display name.
        Planting maize = planting(crop("Maize"), field("North", "AVAILABLE"), "2026-03-01");
        add(income("OTHER", "Market stall", 500));
        IncomeCategory grants = new IncomeCategory();
        grants.setName("Grants");
        // The category is inserted through its adapter before the income that refers to it is
        // added, so that income is stored with a saved category.
        IncomeCategoryAdapter.getInstance().addRecord(grants, INSERT);
        Income grant = income("CATEGORY", "", 200);
        grant.setIncomeCategory(grants);
        add(grant);
        Income sale = income("HARVEST", "", 100);
        // Marks this income as tied to a planting; the balance sheet lists such income under the
        // planting's name, not under a category.
        sale.setSpecificToPlanting("YES");
        sale.setPlanting(maize);
        add(sale);

        expense("OTHER", "Diesel", 300, null);
        ExpenseCategoryModel seeds = new ExpenseCategoryModel();
        seeds.setName("Seeds");
        // Same order as for the income category: the expense category is stored before the expense
        // that uses it.
        ExpenseCategoryAdapter.getInstance().addRecord(seeds, INSERT);
        expense("CATEGORY", "", 150, seeds);
        return maize;
    }

    // ---- screens ----

    static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume with an empty intent; idle()
        // then runs before any view is read, the same step the tests take after each click.
        T activity = Robolectric.buildActivity(type, new Intent()).setup().get();
        idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView, and
        // NullPointerException if the id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of each row of a report table, header first. */
    static List<List<String>> rows(Activity activity, int tableId) {
        // Every child of the table must be a TableRow and every cell a TextView, or the casts
        // throw; a report with no data still yields one row, its header, which is why empty
        // reports are asserted as size 1.
        TableLayout table = activity.findViewById(tableId);
        List<List<String>> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(((TextView) row.getChildAt(c)).getText().toString());
            }
            rows.add(cells);
        }
        return rows;
    }

    static String nextStarted(Activity activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns from the queue, so
        // each call sees only launches not yet read, and null means nothing new was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String money(double value) {
        // Expected amounts go through the same currency formatter as the screens, so the
        // assertions do not depend on the currency symbol or separators.
        return FarmUtils.formatCurrency(value);
    }

    static void findDatePickers(View view, List<DatePicker> found) {
        // Depth-first, in child order, so the pickers are collected in layout order;
        // pickCustomRange relies on the start picker coming before the end picker.
        if (view instanceof DatePicker) {
            found.add((DatePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findDatePickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Picks "custom date range" and enters first..last (inclusive) in the range dialog. */
    static void pickCustomRange(FragmentActivity activity, int[] first, int[] last) {
        // The menu item opens a dialog fragment tagged "range_dialog"; idle() lets the fragment
        // transaction finish so findFragmentByTag can find it.
        shadowOf(activity).clickMenuItem(R.id.group_by_custom);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("range_dialog");
        // The fragment's dialog is an AppCompat AlertDialog; the BUTTON_POSITIVE constant used
        // below comes from DialogInterface and is the same for both AlertDialog classes.
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
        List<DatePicker> pickers = new ArrayList<>();
        findDatePickers(alert.getWindow().getDecorView(), pickers);
        // DatePicker months are zero-based, so {y, 0, 1} is the first of January and {y, 11, 31}
        // the last of December.
        pickers.get(0).updateDate(first[0], first[1], first[2]);
        pickers.get(1).updateDate(last[0], last[1], last[2]);
        // The positive button applies the range; the idle() after it lets the report reload before
        // the caller reads its tables.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- tests ----

    @Test
    public void hubOpensTheFreeReportsAndKeepsThePaidOnesClosedWhileUnpaid() {
        ReportActivity hub = start(ReportActivity.class);
        hub.findViewById(R.id.btn_transactions).performClick();
        // Because nextStarted consumes the queued intent, each assertion checks only the launch
        // caused by the click just before it.
        assertEquals(TransactionsReportActivity.class.getName(), nextStarted(hub));
        hub.findViewById(R.id.btn_field_plan).performClick();
        assertEquals(FieldPlanReportActivity.class.getName(), nextStarted(hub));
        hub.findViewById(R.id.btn_tasks).performClick();
        assertEquals(TasksReportActivity.class.getName(), nextStarted(hub));

        // The billing stand-in leaves the app unpaid: each paid report shows the premium dialog
        // and opens nothing; its button leads to the subscription screen.
        for (int button : new int[]{R.id.btn_harvests, R.id.btn_plantings, R.id.btn_treatments}) {
            // Clears the dialogs recorded so far, so getLatestAlertDialog returns the dialog shown
            // by this button and not the previous iteration's.
            ShadowAlertDialog.reset();
            hub.findViewById(button).performClick();
            idle();
            // Nothing is launched by the click itself; only the dialog's positive button starts an
            // activity.
            assertNull(nextStarted(hub));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            assertEquals(hub.getString(R.string.title_premium_feature), shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(SubscriptionActivity.class.getName(), nextStarted(hub));
        }
    }

    @Test
    public void transactionsReportShowsTotalsNetAndChartAndItsLineChartTheTotalsOverTime() {
        transactions();
        TransactionsReportActivity report = start(TransactionsReportActivity.class);
        assertEquals(money(800.0), text(report, R.id.total_assets));
        assertEquals(money(450.0), text(report, R.id.total_liabilities));
        // net_worth is income minus expenses: 800 − 450 = 350.
        assertEquals(money(350.0), text(report, R.id.net_worth));
        PieDataSet slices = ((PieChart) report.findViewById(R.id.pie_chart)).getData().getDataSet();
        // One slice for income, then one for expenses.
        assertEquals(2, slices.getEntryCount());
        assertEquals(800f, slices.getEntryForIndex(0).getValue(), 0.001f);
        assertEquals(450f, slices.getEntryForIndex(1).getValue(), 0.001f);

        // Last year holds nothing: zero totals and the grey "no data" ring.
        shadowOf(report).clickMenuItem(R.id.group_by_last_year);
        idle();
        assertEquals(money(0.0), text(report, R.id.net_worth));
        slices = ((PieChart) report.findViewById(R.id.pie_chart)).getData().getDataSet();
        // With zero totals the data set carries the no-data label in place of the two slices.
        assertEquals(report.getString(R.string.label_chart_no_data), slices.getLabel());

        report.findViewById(R.id.btn_balance_sheet).performClick();
        assertEquals(BalanceSheetActivity.class.getName(), nextStarted(report));
        report.findViewById(R.id.btn_line_chart).performClick();
        assertEquals(LineChartActivity.class.getName(), nextStarted(report));

        // The line chart is started on its own with an empty intent, reading the same stored
        // records.
        LineChartActivity chart = start(LineChartActivity.class);
        LineChart lines = chart.findViewById(R.id.line_chart);
        // Each scale rebuilds the chart's data; both lines are read at the same indices, so they
        // must have equal entry counts.
        for (int scale : new int[]{R.id.chart_daily, R.id.chart_monthly, R.id.chart_yearly}) {
            chart.findViewById(scale).performClick();
            idle();
            LineDataSet incomeLine = lines.getData().getDataSetByIndex(0);
            LineDataSet expenseLine = lines.getData().getDataSetByIndex(1);
            int count = incomeLine.getEntryCount();
            float incomeSum = 0, expenseSum = 0;
            for (int i = 0; i < count; i++) {
                incomeSum += incomeLine.getEntryForIndex(i).getY();
                expenseSum += expenseLine.getEntryForIndex(i).getY();
            }
            // Today's records fall in exactly one period of every scale.
            assertEquals(800f, incomeSum, 0.001f);
            assertEquals(450f, expenseSum, 0.001f);
        }
        // The yearly line ends with this year's totals, labelled with the year.
        LineDataSet incomeLine = lines.getData().getDataSetByIndex(0);
        // The last entry of the yearly line is the current year; the x-axis formatter turns that
        // index into its label.
        int last = incomeLine.getEntryCount() - 1;
        assertEquals(800f, incomeLine.getEntryForIndex(last).getY(), 0.001f);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                lines.getXAxis().getValueFormatter().getFormattedValue(last));
    }

    @Test
    public void balanceSheetGroupsIncomeAndExpensesAndWritesItsSummaryPdf() throws Exception {
        Planting maize = transactions();
        // The planting's name is read back through the adapter because the balance sheet shows the
        // name built for the stored planting, not a value the test set.
        Cursor cursor = PlantingAdapter.getInstance().getPlanting(maize.getUid());
        String plantingName = PlantingAdapter.getInstance().buildModelInstance(cursor).getName();
        // The cursor is closed once the model is built from it.
        cursor.close();

        BalanceSheetActivity sheet = start(BalanceSheetActivity.class);
        List<List<String>> income = rows(sheet, R.id.table_assets);
        // harvest income per planting, then per category, then other income, then the total
        assertEquals(4, income.size());
        assertEquals(plantingName, income.get(0).get(0));
        assertEquals("Grants", income.get(1).get(0));
        assertEquals("Market stall", income.get(2).get(0));
        assertEquals(sheet.getString(R.string.label_balance_sheet_total), income.get(3).get(0));
        assertEquals(money(800.0), income.get(3).get(1));
        List<List<String>> expenses = rows(sheet, R.id.table_liabilities);
        assertEquals(3, expenses.size());
        assertEquals("Seeds", expenses.get(0).get(0));
        assertEquals("Diesel", expenses.get(1).get(0));
        assertEquals(money(450.0), expenses.get(2).get(1));
        // Income total minus expense total: 800 − 450 = 350.
        assertEquals(money(350.0), text(sheet, R.id.total_liability_and_equity));

        // Set up before the menu click so the PDF the sheet opens can be read back as text
        // afterwards.
        Downloads files = Downloads.capture();
        shadowOf(sheet).clickMenuItem(R.id.pdf_summary);
        idle();
        String pdf = files.openedPdfText(sheet);
        // The PDF text is the failure message, so a failed check shows what was written.
        assertTrue(pdf, pdf.contains("Transactions Summary"));
        assertTrue(pdf, pdf.contains("Grants"));
        assertTrue(pdf, pdf.contains("Diesel"));
    }

    @Test
    public void harvestReportTotalsEachCropAndFiltersByCrop() {
        FieldModel north = field("North", "AVAILABLE");
        Crop maize = crop("Maize");
        Crop beans = crop("Beans");
        Planting maizePlanting = planting(maize, north, "2026-03-01");
        // Maize gets two harvests: 10 + 5 = 15 harvested, 1 + 0.5 = 1.5 rejected and 50 + 25 = 75
        // income; beans get one harvest of 3.
        harvest(maizePlanting, 10f, 1f, 50.0);
        harvest(maizePlanting, 5f, 0.5f, 25.0);
        harvest(planting(beans, north, "2026-03-01"), 3f, 0f, 9.0);

        HarvestReportActivity report = start(HarvestReportActivity.class);
        List<List<String>> rows = rows(report, R.id.table_assets);
        // Header plus one row per crop.
        assertEquals(3, rows.size());
        // row_harvest_sheet columns: crop, harvested, rejected, units, income; ordered by crop
        assertTrue(rows.get(1).get(0), rows.get(1).get(0).startsWith("Beans ("));
        assertEquals("3", rows.get(1).get(1));
        assertTrue(rows.get(2).get(0), rows.get(2).get(0).startsWith("Maize ("));
        assertEquals("15", rows.get(2).get(1));
        assertEquals("1.5", rows.get(2).get(2));
        assertEquals(money(75.0), rows.get(2).get(4));

        Spinner cropSpinner = report.findViewById(R.id.toolbar_spinner_2);
        // The spinner position is found by its label; choosing a crop leaves the header and that
        // crop's row.
        cropSpinner.setSelection(FarmUtils.findLabelIndex(cropSpinner, "Maize"));
        idle();
        rows = rows(report, R.id.table_assets);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).get(0).startsWith("Maize ("));
    }

    @Test
    public void fieldPlanChartCountsFieldsByStatusAndTheTableListsPlantings() {
        // Two available fields, one fully and one partially cultivated; only field C gets a
        // planting.
        field("A", "AVAILABLE");
        field("B", "AVAILABLE");
        FieldModel east = field("C", "FULLY_CULTIVATED");
        field("D", "PARTIALLY_CULTIVATED");
        planting(crop("Maize"), east, "2026-03-01");

        FieldPlanReportActivity plan = start(FieldPlanReportActivity.class);
        PieDataSet slices = ((PieChart) plan.findViewById(R.id.pie_chart_status)).getData().getDataSet();
        assertEquals(2f, slices.getEntryForIndex(0).getValue(), 0.001f);  // available
        assertEquals(1f, slices.getEntryForIndex(1).getValue(), 0.001f);  // partially
        assertEquals(1f, slices.getEntryForIndex(2).getValue(), 0.001f);  // fully
        List<List<String>> rows = rows(plan, R.id.table_assets);
        // Only field C has a planting, so the table holds the header and one row.
        assertEquals(2, rows.size());
        assertEquals("C", rows.get(1).get(0));
        assertTrue(rows.get(1).get(1), rows.get(1).get(1).startsWith("Maize, "));
    }

    @Test
    public void tasksAndTreatmentsReportsFollowThePeriodAndTheType() {
        FieldModel north = field("North", "AVAILABLE");
        // One task today, one 500 days ago and one 5 days ahead.
        String[][] tasks = {{"Weeding", daysFromToday(0)}, {"Pruning", daysFromToday(-500)}, {"Mulching", daysFromToday(5)}};
        for (String[] t : tasks) {
            add(newTask(t[0], t[1], north));
        }
        TasksReportActivity taskReport = start(TasksReportActivity.class);
        // default: the last 3 months
        List<List<String>> rows = rows(taskReport, R.id.table_records_reductions);
        // Within the last three months only today's task counts: the old one is too early and the
        // future one is after today.
        assertEquals(2, rows.size());
        assertEquals("Weeding", rows.get(1).get(1));
        assertEquals("North", rows.get(1).get(2));
        shadowOf(taskReport).clickMenuItem(R.id.group_by_last_3_years);
        idle();
        // Three years reach back past 500 days: header, Weeding and Pruning, while Mulching is
        // still in the future.
        assertEquals(3, rows(taskReport, R.id.table_records_reductions).size());
        shadowOf(taskReport).clickMenuItem(R.id.due_7_days);
        idle();
        rows = rows(taskReport, R.id.table_records_reductions);
        // The order of the two rows is not asserted, so Mulching may be in either.
        assertEquals(3, rows.size());  // today and in five days
        assertTrue(rows.toString(), rows.get(1).contains("Mulching") || rows.get(2).contains("Mulching"));

        String[][] treatments = {{"FUNGICIDE", "Copper"}, {"FUNGICIDE", "Sulphur"}, {"HERBICIDE", "Glyphosate"}};
        for (String[] t : treatments) {
            add(newTreatment("Spray", t[0], t[1], daysFromToday(0), north));
        }
        TreatmentsReportActivity treatmentReport = start(TreatmentsReportActivity.class);
        // table_records holds the count per type, table_records_reductions the treatments
        Map<String, String> counts = new HashMap<>();
        // Maps the first cell to the second for every row, the header included, which adds one
        // unused entry.
        for (List<String> row : rows(treatmentReport, R.id.table_records)) {
            counts.put(row.get(0), row.get(1));
        }
        // Counts are keyed by the enum's toString(); a type with no treatment still has a row
        // showing "0".
        assertEquals("2", counts.get(TreatmentType.FUNGICIDE.toString()));
        assertEquals("1", counts.get(TreatmentType.HERBICIDE.toString()));
        assertEquals("0", counts.get(TreatmentType.INSECTICIDE.toString()));
        // Header plus all three treatments of today.
        assertEquals(4, rows(treatmentReport, R.id.table_records_reductions).size());

        Spinner typeSpinner = treatmentReport.findViewById(R.id.treatmentTypeSpinner);
        // The spinner's positions follow the enum's ordinal order.
        typeSpinner.setSelection(TreatmentType.HERBICIDE.ordinal());
        idle();
        rows = rows(treatmentReport, R.id.table_records_reductions);
        assertEquals(2, rows.size());
        // The product name is in the third column.
        assertEquals("Glyphosate", rows.get(1).get(2));
        rows = rows(treatmentReport, R.id.table_records);
        assertEquals(2, rows.size());
        // The count table shrinks to the header and the chosen type's row.
        assertEquals("1", rows.get(1).get(1));
    }

    @Test
    public void plantingReportAppliesACustomDateRange() {
        FieldModel north = field("North", "AVAILABLE");
        // The two plantings fall in different calendar years.
        planting(crop("Maize"), north, "2024-03-10");
        planting(crop("Beans"), north, "2025-05-05");

        PlantingReportActivity report = start(PlantingReportActivity.class);
        // default: this month, which holds neither planting
        assertEquals(1, rows(report, R.id.table_assets).size());

        // Covers the whole year of the first planting, so only that planting is listed.
        pickCustomRange(report, new int[]{2024, 0, 1}, new int[]{2024, 11, 31});
        List<List<String>> rows = rows(report, R.id.table_assets);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).get(0), rows.get(1).get(0).startsWith("Maize"));
        // The planting date is shown through the app's display formatter.
        assertEquals(FarmUtils.toDisplayMonthDate("2024-03-10"), rows.get(1).get(1));
        String title = text(report, R.id.report_title);
        assertTrue(title, title.contains(report.getString(R.string.period_custom_date_range)));
        // The title names the custom range and ends with the range's end date.
        assertTrue(title, title.contains(FarmUtils.toDisplayMonthDate("2024-12-31")));
    }
}
