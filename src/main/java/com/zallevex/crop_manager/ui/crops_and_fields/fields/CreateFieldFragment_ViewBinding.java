/*
 * Wires the seven views of CreateFieldFragment's layout into its annotated fields and clears them
 * again on unbind. The constructor needs the root view inflated in onCreateView, and unbind may
 * run only once per binding.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.view.View;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateFieldFragment_ViewBinding implements Unbinder {
  private CreateFieldFragment target;

  @UiThread
  public CreateFieldFragment_ViewBinding(CreateFieldFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the ID is missing from the layout or
    // its view has a different type.
    target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.typeSpinner, "field 'typeSpinner'", Spinner.class);
    target.lightProfileSpinner = Utils.findRequiredViewAsType(source, R.id.lightProfileSpinner, "field 'lightProfileSpinner'", Spinner.class);
    target.statusSpinner = Utils.findRequiredViewAsType(source, R.id.statusSpinner, "field 'statusSpinner'", Spinner.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextInputEditText.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateFieldFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
    target.typeSpinner = null;
    target.lightProfileSpinner = null;
    target.statusSpinner = null;
    target.nameLayout = null;
    target.name = null;
    target.size = null;
    target.notes = null;
  }
}
