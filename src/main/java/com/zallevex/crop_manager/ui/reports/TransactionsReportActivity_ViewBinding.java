/*
 * Binds the eight view fields of TransactionsReportActivity from a source view by resource id,
 * with each lookup requiring a view of the declared type. unbind nulls those same fields and the
 * target, and a second call throws IllegalStateException.
 */
package com.zallevex.crop_manager.ui.reports;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.github.mikephil.charting.charts.PieChart;

public class TransactionsReportActivity_ViewBinding implements Unbinder {
  private TransactionsReportActivity target;

  @UiThread
  public TransactionsReportActivity_ViewBinding(TransactionsReportActivity target, View source) {
    this.target = target;

    target.mTotalAssets = Utils.findRequiredViewAsType(source, R.id.total_assets, "field 'mTotalAssets'", TextView.class);
    target.mTotalLiabilities = Utils.findRequiredViewAsType(source, R.id.total_liabilities, "field 'mTotalLiabilities'", TextView.class);
    target.mNetWorth = Utils.findRequiredViewAsType(source, R.id.net_worth, "field 'mNetWorth'", TextView.class);
    target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
    target.mBalanceSheetButton = Utils.findRequiredViewAsType(source, R.id.btn_balance_sheet, "field 'mBalanceSheetButton'", Button.class);
    target.mLineChartButton = Utils.findRequiredViewAsType(source, R.id.btn_line_chart, "field 'mLineChartButton'", Button.class);
    target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mChart'", PieChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionsReportActivity target = this.target;
    // Clearing target first marks the bindings as released, so a repeated unbind is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTotalAssets = null;
    target.mTotalLiabilities = null;
    target.mNetWorth = null;
    target.fieldSpinner = null;
    target.mBalanceSheetButton = null;
    target.mLineChartButton = null;
    target.reportTitle = null;
    target.mChart = null;
  }
}
