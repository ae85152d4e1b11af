/*
 * Connects a FieldPlanReportActivity to the five views it reads and later clears them. The
 * constructor looks up each id in the given root view and fills the activity's field, and unbind()
 * nulls the same fields and throws if it runs a second time.
 */
package com.zallevex.crop_manager.ui.reports;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.github.mikephil.charting.charts.PieChart;

public class FieldPlanReportActivity_ViewBinding implements Unbinder {
  private FieldPlanReportActivity target;

  @UiThread
  public FieldPlanReportActivity_ViewBinding(FieldPlanReportActivity target, View source) {
    this.target = target;

    // Each call throws if the id is missing or the view type does not match, naming the field in
    // the error message.
    target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_assets, "field 'tableLayout'", TableLayout.class);
    target.cropSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'cropSpinner'", CustomSearchableSpinner.class);
    target.fieldStatusLayout = Utils.findRequiredViewAsType(source, R.id.field_status_layout, "field 'fieldStatusLayout'", LinearLayout.class);
    target.pieChartStatus = Utils.findRequiredViewAsType(source, R.id.pie_chart_status, "field 'pieChartStatus'", PieChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FieldPlanReportActivity target = this.target;
    // Clearing target first makes any later unbind() throw rather than act on a target that is
    // already detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reportTitle = null;
    target.tableLayout = null;
    target.cropSpinner = null;
    target.fieldStatusLayout = null;
    target.pieChartStatus = null;
  }
}
