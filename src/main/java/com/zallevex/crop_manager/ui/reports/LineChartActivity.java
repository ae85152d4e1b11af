/*
 * Draws a two-line chart of income and expense totals on one of three period scales chosen by a
 * radio group. showChart takes a date range and its list of period labels from FarmUtils, fetches
 * per-period totals from the income and expense adapters, and places both series on shared x
 * positions by walking the labels. Checking the monthly button in onCreate goes through the change
 * listener, which draws the first chart; every later change of the radio group redraws from a
 * fresh query.
 */
package com.zallevex.crop_manager.ui.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.helper.FarmUtils;

/**
 * Income and expenses over time, as two lines: per day of the current month, per month of the
 * last twelve months, or per year of the last six years. Opened from the transactions report.
 */
public class LineChartActivity extends PasscodeActivity {

    LineChart lineChart;
    RadioGroup periodGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chart);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_line_chart));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        lineChart = findViewById(R.id.line_chart);
        lineChart.getDescription().setEnabled(false);
        periodGroup = findViewById(R.id.chart_period);
        // Registered before the check() below, so that choosing the default button can reach
        // showChart.
        periodGroup.setOnCheckedChangeListener((group, checkedId) -> showChart(checkedId));
        periodGroup.check(R.id.chart_monthly);
    }

    /**
     * Reads both totals per period for the chosen scale and draws them. The periods come from the
     * same FarmUtils helpers the queries use, so the x axis is in time order and a period without
     * records shows 0.
     */
    void showChart(int checkedId) {
        String[] range;
        List<String> periods;
        Cursor incomes;
        Cursor expenses;
        // In every branch the labels in periods must equal the month_a values its queries return,
        // or every point falls back to 0.
        if (checkedId == R.id.chart_daily) {
            range = FarmUtils.dateRangeForPreset(1);
            periods = FarmUtils.monthDaysBetween(range[0], range[1]);
            incomes = IncomeAdapter.getInstance().getIncomesLineChartDaily(range[0], range[1]);
            expenses = ExpenseAdapter.getInstance().getExpensesLineChartDaily(range[0], range[1]);
        } else if (checkedId == R.id.chart_yearly) {
            // The yearly scale also starts from dateRangeStartOfMonths; yearsBetween turns that
            // range into year labels.
            range = FarmUtils.dateRangeStartOfMonths(17);
            periods = FarmUtils.yearsBetween(range[0], range[1]);
            incomes = IncomeAdapter.getInstance().getIncomesLineChartYearly(range[0], range[1]);
            expenses = ExpenseAdapter.getInstance().getExpensesLineChartYearly(range[0], range[1]);
        } else {
            range = FarmUtils.dateRangeStartOfMonths(12);
            periods = FarmUtils.monthsBetween(range[0], range[1]);
            incomes = IncomeAdapter.getInstance().getIncomesLineChartMonthly(range[0], range[1]);
            expenses = ExpenseAdapter.getInstance().getExpensesLineChartMonthly(range[0], range[1]);
        }
        // readTotals closes each cursor, so neither can be read again after this.
        Map<String, Double> incomeTotals = readTotals(incomes);
        Map<String, Double> expenseTotals = readTotals(expenses);

        List<String> labels = new ArrayList<>();
        List<Entry> incomeEntries = new ArrayList<>();
        List<Entry> expenseEntries = new ArrayList<>();
        for (String period : periods) {
            // A period listed twice keeps one x slot; for periods [A, B, B, C] the points get x 0,
            // 1, 2 for A, B, C.
            if (labels.contains(period)) {
                continue;
            }
            // x is the label's index in labels, which IndexAxisValueFormatter maps back to its
            // text.
            int x = labels.size();
            labels.add(period);
            // A period with no row gets 0, and each double total is narrowed to float for the
            // chart.
            incomeEntries.add(new Entry(x, incomeTotals.getOrDefault(period, 0d).floatValue()));
            expenseEntries.add(new Entry(x, expenseTotals.getOrDefault(period, 0d).floatValue()));
        }

        LineDataSet incomeSet = new LineDataSet(incomeEntries, getString(R.string.income));
        incomeSet.setColor(ContextCompat.getColor(this, R.color.theme_primary));
        incomeSet.setLineWidth(2f);
        LineDataSet expenseSet = new LineDataSet(expenseEntries, getString(R.string.Expense));
        expenseSet.setColor(ContextCompat.getColor(this, R.color.account_red));
        expenseSet.setLineWidth(2f);

        // The formatter gets the same list that fixed the x values, so label i names point i.
        lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        lineChart.setData(new LineData(incomeSet, expenseSet));
        // Needed so the chart redraws with the new data.
        lineChart.invalidate();
    }

    /** Period label (column month_a) to total; a period without records has a NULL total, read as 0. */
    private static Map<String, Double> readTotals(Cursor cursor) {
        Map<String, Double> totals = new HashMap<>();
        // A null cursor gives an empty map, which makes every point of that series 0.
        if (cursor == null) {
            return totals;
        }
        while (cursor.moveToNext()) {
            String period = cursor.getString(cursor.getColumnIndexOrThrow("month_a"));
            // A later row for the same period overwrites the earlier total.
            totals.put(period, cursor.getDouble(cursor.getColumnIndexOrThrow("total")));
        }
        FarmUtils.closeCursor(cursor);
        return totals;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Tells the caller that nothing was returned from this screen.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
