/*
 * Connects the task form fragment to its inflated layout. The constructor stores every spinner,
 * input, label and button into the fragment's package-visible fields, and `unbind()` sets them
 * back to null exactly once. The `target` reference both tells `unbind()` which fragment to clear
 * and records whether that has already happened.
 */
package com.zallevex.crop_manager.ui.activities.others;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateTaskFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until the first `unbind()`. Null afterwards makes any further `unbind()` call
     * throw.
     */
    private CreateTaskFragment target;

    /**
     * Runs from `ButterKnife.bind` inside `onCreateView`, before `setupSpinners`, so every field
     * here is set before the fragment fills the spinners.
     */
    public CreateTaskFragment_ViewBinding(CreateTaskFragment target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another class throws, and the quoted
        // field name appears in the message. The planting and field spinners are bound as
        // `CustomSearchableSpinner`, the others as plain `Spinner`.
        target.plantingSpinner = Utils.findRequiredViewAsType(source, R.id.plantingSpinner, "field 'plantingSpinner'", CustomSearchableSpinner.class);
        target.planSpinner = Utils.findRequiredViewAsType(source, R.id.planSpinner, "field 'planSpinner'", Spinner.class);
        target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.fieldSpinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
        target.plantingSpecificSpinner = Utils.findRequiredViewAsType(source, R.id.plantingSpecificSpinner, "field 'plantingSpecificSpinner'", Spinner.class);
        target.plantingSpinnerTv = Utils.findRequiredViewAsType(source, R.id.plantingSpinnerTv, "field 'plantingSpinnerTv'", TextView.class);
        target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
        target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", AutoCompleteTextView.class);
        target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
        target.addFieldBtn = Utils.findRequiredViewAsType(source, R.id.addFieldBtn, "field 'addFieldBtn'", ImageButton.class);
    }

    @Override
    public void unbind() {
        CreateTaskFragment target = this.target;
        // A second `unbind()` call fails loudly instead of silently re-clearing fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any fragment listener or callback that still touches these fields sees null
        // views.
        target.plantingSpinner = null;
        target.planSpinner = null;
        target.fieldSpinner = null;
        target.plantingSpecificSpinner = null;
        target.plantingSpinnerTv = null;
        target.dateLayout = null;
        target.date = null;
        target.nameLayout = null;
        target.name = null;
        target.notes = null;
        target.addFieldBtn = null;
    }
}
