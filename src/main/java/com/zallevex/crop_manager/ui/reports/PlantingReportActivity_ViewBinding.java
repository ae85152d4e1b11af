/*
 * Binds the four view fields of PlantingReportActivity by id from a source view, using
 * ButterKnife's required lookup, which fails when a view is missing or has another type. unbind
 * nulls those fields and drops the target, so a second unbind throws.
 */
package com.zallevex.crop_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

public class PlantingReportActivity_ViewBinding implements Unbinder {
  private PlantingReportActivity target;

  public PlantingReportActivity_ViewBinding(PlantingReportActivity target, View source) {
    this.target = target;

    target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_assets, "field 'tableLayout'", TableLayout.class);
    target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
    target.cropSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner_2, "field 'cropSpinner'", CustomSearchableSpinner.class);
  }

  @Override
  public void unbind() {
    PlantingReportActivity target = this.target;
    // Clearing target first means a repeated call fails here rather than touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reportTitle = null;
    target.tableLayout = null;
    target.fieldSpinner = null;
    target.cropSpinner = null;
  }
}
