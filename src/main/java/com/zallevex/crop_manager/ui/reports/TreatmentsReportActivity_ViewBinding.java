package com.zallevex.crop_manager.ui.reports;

import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

/**
 * Binds the treatment report's view fields from the given root view; unbind() nulls them again so
 * the activity no longer references its views.
 */
public class TreatmentsReportActivity_ViewBinding implements Unbinder {
  private TreatmentsReportActivity target;

  public TreatmentsReportActivity_ViewBinding(TreatmentsReportActivity target, View source) {
    this.target = target;

    target.treatmentTypeSpinner = Utils.findRequiredViewAsType(source, R.id.treatmentTypeSpinner, "field 'treatmentTypeSpinner'", Spinner.class);
    // fieldSpinner is looked up by the toolbar spinner id, not by an id named after the field.
    target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
    target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_records, "field 'tableLayout'", TableLayout.class);
    target.tableLayoutReductions = Utils.findRequiredViewAsType(source, R.id.table_records_reductions, "field 'tableLayoutReductions'", TableLayout.class);
  }

  @Override
  public void unbind() {
    TreatmentsReportActivity target = this.target;
    // A second unbind() call fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.treatmentTypeSpinner = null;
    target.fieldSpinner = null;
    target.reportTitle = null;
    target.tableLayout = null;
    target.tableLayoutReductions = null;
  }
}
