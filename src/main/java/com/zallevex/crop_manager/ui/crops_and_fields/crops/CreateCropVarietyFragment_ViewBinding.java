/*
 * Generated ButterKnife binding for CreateCropVarietyFragment: the constructor resolves ten
 * required views from the inflated root by id, casting each to its widget type, and unbind
 * detaches the target before nulling the same ten fields.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateCropVarietyFragment_ViewBinding implements Unbinder {
  private CreateCropVarietyFragment target;

  /**
   * Each lookup fails if its id is missing from the layout or has the wrong type, and the
   * description string names the field in that failure.
   */
  public CreateCropVarietyFragment_ViewBinding(CreateCropVarietyFragment target, View source) {
    this.target = target;

    target.lightProfileSpinner = Utils.findRequiredViewAsType(source, R.id.lightProfileSpinner, "field 'lightProfileSpinner'", Spinner.class);
    target.fieldTypeSpinner = Utils.findRequiredViewAsType(source, R.id.fieldTypeSpinner, "field 'fieldTypeSpinner'", Spinner.class);
    target.primaryText = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'primaryText'", TextView.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
    target.daysToMaturityLayout = Utils.findRequiredViewAsType(source, R.id.daysToMaturityLayout, "field 'daysToMaturityLayout'", TextInputLayout.class);
    target.daysToMaturity = Utils.findRequiredViewAsType(source, R.id.daysToMaturity, "field 'daysToMaturity'", TextInputEditText.class);
    target.harvestWindowLayout = Utils.findRequiredViewAsType(source, R.id.harvestWindowLayout, "field 'harvestWindowLayout'", TextInputLayout.class);
    target.harvestWindow = Utils.findRequiredViewAsType(source, R.id.harvestWindow, "field 'harvestWindow'", TextInputEditText.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    // Reading the target into a local and clearing this.target first makes a second unbind call
    // throw IllegalStateException instead of silently repeating.
    CreateCropVarietyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy so it is not
    // kept alive after unbinding.
    target.lightProfileSpinner = null;
    target.fieldTypeSpinner = null;
    target.primaryText = null;
    target.nameLayout = null;
    target.name = null;
    target.daysToMaturityLayout = null;
    target.daysToMaturity = null;
    target.harvestWindowLayout = null;
    target.harvestWindow = null;
    target.notes = null;
  }
}
