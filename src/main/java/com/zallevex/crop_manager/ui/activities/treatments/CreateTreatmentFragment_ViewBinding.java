/*
 * Connects CreateTreatmentFragment's annotated view fields to the views of an inflated layout, and
 * later disconnects them. The constructor looks up each view by id in source and assigns it to the
 * fragment field of the same name. The quoted field name is passed along for the error raised when
 * a required view is missing or has the wrong type. unbind nulls every one of those fields again
 * and forgets the fragment.
 */
package com.zallevex.crop_manager.ui.activities.treatments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

public class CreateTreatmentFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled; set to null by unbind.
     */
    private CreateTreatmentFragment target;

    @UiThread
    public CreateTreatmentFragment_ViewBinding(CreateTreatmentFragment target, View source) {
        this.target = target;
        target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", AutoCompleteTextView.class);
        target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.typeSpinner, "field 'typeSpinner'", Spinner.class);
        target.productUsed = Utils.findRequiredViewAsType(source, R.id.productUsed, "field 'productUsed'", AutoCompleteTextView.class);
        target.amountLayout = Utils.findRequiredViewAsType(source, R.id.amountLayout, "field 'amountLayout'", TextInputLayout.class);
        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextInputEditText.class);
        target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
        target.plantingSpecificSpinner = Utils.findRequiredViewAsType(source, R.id.plantingSpecificSpinner, "field 'plantingSpecificSpinner'", Spinner.class);
        target.plantingSpinnerTv = Utils.findRequiredViewAsType(source, R.id.plantingSpinnerTv, "field 'plantingSpinnerTv'", TextView.class);
        target.plantingSpinner = Utils.findRequiredViewAsType(source, R.id.plantingSpinner, "field 'plantingSpinner'", CustomSearchableSpinner.class);
        target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.fieldSpinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
        target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateTreatmentFragment target = this.target;
        // A second unbind throws because the first one cleared target. Nulling the fields below
        // drops the fragment's references to the views of the discarded layout.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameLayout = null;
        target.name = null;
        target.typeSpinner = null;
        target.productUsed = null;
        target.amountLayout = null;
        target.amount = null;
        target.dateLayout = null;
        target.date = null;
        target.plantingSpecificSpinner = null;
        target.plantingSpinnerTv = null;
        target.plantingSpinner = null;
        target.fieldSpinner = null;
        target.notes = null;
    }
}
