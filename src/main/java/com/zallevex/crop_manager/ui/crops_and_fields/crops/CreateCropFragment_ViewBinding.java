/*
 * Generated ButterKnife binding for CreateCropFragment: the constructor resolves the spinner, the
 * name layout and field, and the notes field from the inflated view by id, each required and cast
 * to its widget type. unbind clears the target reference first and then nulls all four fields, so
 * calling it twice throws IllegalStateException.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateCropFragment_ViewBinding implements Unbinder {
  private CreateCropFragment target;

  public CreateCropFragment_ViewBinding(CreateCropFragment target, View source) {
    this.target = target;

    target.harvestUnitSpinner = Utils.findRequiredViewAsType(source, R.id.harvestUnitSpinner, "field 'harvestUnitSpinner'", Spinner.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    CreateCropFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.harvestUnitSpinner = null;
    target.nameLayout = null;
    target.name = null;
    target.notes = null;
  }
}
