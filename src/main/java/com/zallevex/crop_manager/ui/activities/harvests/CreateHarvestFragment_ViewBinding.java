/*
 * Connects the harvest-creation fragment to its inflated layout. The constructor looks up every
 * form view by resource id and stores it straight into the fragment's package-visible fields.
 * `unbind()` later sets those fields back to null. The `target` reference is the only state the
 * two methods share. It decides whether `unbind()` may still run: a second call after clearing
 * throws instead of silently doing nothing.
 */
package com.zallevex.crop_manager.ui.activities.harvests;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateHarvestFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled. It stays non-null from construction until the first
     * `unbind()`, and null afterwards marks the binding as cleared.
     */
    private CreateHarvestFragment target;

    /**
     * `source` must be the root of the already-inflated layout that contains every id below. Every
     * lookup here is required, so a layout missing any one of them fails at bind time rather than
     * later with a null field.
     */
    public CreateHarvestFragment_ViewBinding(CreateHarvestFragment target, View source) {
        this.target = target;

        // `findRequiredViewAsType` finds the view by id and casts it to the given class. The
        // quoted description names the fragment field in the exception it throws when the view is
        // absent or of another type.
        target.plantingSpinner = Utils.findRequiredViewAsType(source, R.id.plantingSpinner, "field 'plantingSpinner'", CustomSearchableSpinner.class);
        target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
        target.amountLayout = Utils.findRequiredViewAsType(source, R.id.amountLayout, "field 'amountLayout'", TextInputLayout.class);
        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextInputEditText.class);
        target.batchNoLayout = Utils.findRequiredViewAsType(source, R.id.batchNoLayout, "field 'batchNoLayout'", TextInputLayout.class);
        target.batchNo = Utils.findRequiredViewAsType(source, R.id.batchNo, "field 'batchNo'", TextInputEditText.class);
        target.harvestQualityLayout = Utils.findRequiredViewAsType(source, R.id.harvestQualityLayout, "field 'harvestQualityLayout'", TextInputLayout.class);
        target.harvestQuality = Utils.findRequiredViewAsType(source, R.id.harvestQuality, "field 'harvestQuality'", AutoCompleteTextView.class);
        target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
        // The layout id is `final_harvest` while the field is `finalHarvest`, so the two names
        // differ only here. The radio group and its two buttons are bound separately so the
        // fragment can read either the group or each button.
        target.finalHarvest = Utils.findRequiredViewAsType(source, R.id.final_harvest, "field 'finalHarvest'", RadioGroup.class);
        target.final_harvest_yes = Utils.findRequiredViewAsType(source, R.id.final_harvest_yes, "field 'final_harvest_yes'", RadioButton.class);
        target.final_harvest_no = Utils.findRequiredViewAsType(source, R.id.final_harvest_no, "field 'final_harvest_no'", RadioButton.class);
        target.amountRejectedLayout = Utils.findRequiredViewAsType(source, R.id.amountRejectedLayout, "field 'amountRejectedLayout'", TextInputLayout.class);
        target.amountRejected = Utils.findRequiredViewAsType(source, R.id.amountRejected, "field 'amountRejected'", TextInputEditText.class);
        target.unitCostLayout = Utils.findRequiredViewAsType(source, R.id.unitCostLayout, "field 'unitCostLayout'", TextInputLayout.class);
        target.unitCost = Utils.findRequiredViewAsType(source, R.id.unitCost, "field 'unitCost'", TextInputEditText.class);
        target.amountIncomeLayout = Utils.findRequiredViewAsType(source, R.id.amountIncomeLayout, "field 'amountIncomeLayout'", TextInputLayout.class);
        target.amountIncome = Utils.findRequiredViewAsType(source, R.id.amountIncome, "field 'amountIncome'", TextInputEditText.class);
    }

    @Override
    public void unbind() {
        CreateHarvestFragment target = this.target;
        // Guards against double unbinding. Since `this.target` is nulled right after, a repeated
        // call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding's own reference is cleared before the fragment's fields, so the binding no
        // longer holds the fragment once this method starts releasing views.
        this.target = null;

        // Nulling each view field lets the fragment outlive its view hierarchy without keeping the
        // old views reachable. Any fragment code touching these fields after `unbind()` sees null.
        target.plantingSpinner = null;
        target.dateLayout = null;
        target.date = null;
        target.amountLayout = null;
        target.amount = null;
        target.batchNoLayout = null;
        target.batchNo = null;
        target.harvestQualityLayout = null;
        target.harvestQuality = null;
        target.notes = null;
        target.finalHarvest = null;
        target.final_harvest_yes = null;
        target.final_harvest_no = null;
        target.amountRejectedLayout = null;
        target.amountRejected = null;
        target.unitCostLayout = null;
        target.unitCost = null;
        target.amountIncomeLayout = null;
        target.amountIncome = null;
    }
}
