/*
 * Connects HarvestReportActivity's four view fields to views found by id under a root view, and
 * sets them back to null on unbind. Each lookup uses Utils.findRequiredViewAsType, which fails
 * when the id is missing or the view has another type.
 */
package com.zallevex.crop_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

public class HarvestReportActivity_ViewBinding implements Unbinder {
  private HarvestReportActivity target;

  public HarvestReportActivity_ViewBinding(HarvestReportActivity target, View source) {
    this.target = target;

    target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_assets, "field 'tableLayout'", TableLayout.class);
    target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
    target.cropSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner_2, "field 'cropSpinner'", CustomSearchableSpinner.class);
  }

  @Override
  public void unbind() {
    HarvestReportActivity target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reportTitle = null;
    target.tableLayout = null;
    target.fieldSpinner = null;
    target.cropSpinner = null;
  }
}
