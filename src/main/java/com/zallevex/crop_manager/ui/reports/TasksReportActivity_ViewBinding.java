/*
 * Attaches the three views the activity needs by id when created, and clears them again in
 * `unbind`. A view missing from the layout or of the wrong type fails in `findRequiredViewAsType`
 * during construction.
 */
package com.zallevex.crop_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

public class TasksReportActivity_ViewBinding implements Unbinder {
  private TasksReportActivity target;

  public TasksReportActivity_ViewBinding(TasksReportActivity target, View source) {
    this.target = target;

    target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
    target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    target.tableLayoutReductions = Utils.findRequiredViewAsType(source, R.id.table_records_reductions, "field 'tableLayoutReductions'", TableLayout.class);
  }

  @Override
  public void unbind() {
    TasksReportActivity target = this.target;
    // A second `unbind` throws because `target` was nulled by the first, so the bindings can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fieldSpinner = null;
    target.reportTitle = null;
    target.tableLayoutReductions = null;
  }
}
