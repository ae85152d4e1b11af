/*
 * Connects a CreatePlantingFragment to the controls of its planting form through ButterKnife. The
 * constructor finds each control by resource id inside the given root view and stores it in a
 * matching field on the fragment. unbind then sets every one of those fields to null and drops its
 * own reference to the fragment. The calls pair up: bind once while the view exists, then unbind
 * exactly once.
 */
package com.zallevex.crop_manager.ui.activities.plantings;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreatePlantingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, which is how a repeated unbind
   * is detected.
   */
  private CreatePlantingFragment target;

  /**
   * source must be a root that contains every id below. findRequiredViewAsType throws if a lookup
   * finds no view or a view of another class, and the quoted field name appears in that error.
   * Fields assigned before a failing lookup stay set.
   */
  public CreatePlantingFragment_ViewBinding(CreatePlantingFragment target, View source) {
    this.target = target;

    // The crop, field and variety pickers use the project's CustomSearchableSpinner, while the
    // planted-field and status pickers below are plain Spinner.
    target.cropSpinner = Utils.findRequiredViewAsType(source, R.id.cropSpinner, "field 'cropSpinner'", CustomSearchableSpinner.class);
    target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.fieldSpinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
    target.cropVarietySpinner = Utils.findRequiredViewAsType(source, R.id.cropVarietySpinner, "field 'cropVarietySpinner'", CustomSearchableSpinner.class);
    // The row containing the variety picker is bound separately as a RelativeLayout, apart from
    // the spinner itself.
    target.cropVarietyLayout = Utils.findRequiredViewAsType(source, R.id.cropVarietyLayout, "field 'cropVarietyLayout'", RelativeLayout.class);
    target.plantedFieldSpinner = Utils.findRequiredViewAsType(source, R.id.plantedFieldSpinner, "field 'plantedFieldSpinner'", Spinner.class);
    target.statusSpinner = Utils.findRequiredViewAsType(source, R.id.statusSpinner, "field 'statusSpinner'", Spinner.class);
    // From here most inputs come in pairs: a TextInputLayout followed by its matching input, for
    // example firstHarvestDateLayout and then firstHarvestDate.
    target.firstHarvestDateLayout = Utils.findRequiredViewAsType(source, R.id.firstHarvestDateLayout, "field 'firstHarvestDateLayout'", TextInputLayout.class);
    target.firstHarvestDate = Utils.findRequiredViewAsType(source, R.id.firstHarvestDate, "field 'firstHarvestDate'", TextInputEditText.class);
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
    target.distanceLayout = Utils.findRequiredViewAsType(source, R.id.distanceLayout, "field 'distanceLayout'", TextInputLayout.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextInputEditText.class);
    target.estimatedYieldLayout = Utils.findRequiredViewAsType(source, R.id.estimatedYieldLayout, "field 'estimatedYieldLayout'", TextInputLayout.class);
    target.estimatedYield = Utils.findRequiredViewAsType(source, R.id.estimatedYield, "field 'estimatedYield'", TextInputEditText.class);
    target.amountLayout = Utils.findRequiredViewAsType(source, R.id.amountLayout, "field 'amountLayout'", TextInputLayout.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextInputEditText.class);
    target.seedCompanyLayout = Utils.findRequiredViewAsType(source, R.id.seedCompanyLayout, "field 'seedCompanyLayout'", TextInputLayout.class);
    // seedCompany and seedType are AutoCompleteTextView instead of TextInputEditText, so they can
    // show suggestions, though their wrappers are still TextInputLayout.
    target.seedCompany = Utils.findRequiredViewAsType(source, R.id.seedCompany, "field 'seedCompany'", AutoCompleteTextView.class);
    target.seedTypeLayout = Utils.findRequiredViewAsType(source, R.id.seedTypeLayout, "field 'seedTypeLayout'", TextInputLayout.class);
    target.seedType = Utils.findRequiredViewAsType(source, R.id.seedType, "field 'seedType'", AutoCompleteTextView.class);
    target.seedLotNumberLayout = Utils.findRequiredViewAsType(source, R.id.seedLotNumberLayout, "field 'seedLotNumberLayout'", TextInputLayout.class);
    target.seedLotNumber = Utils.findRequiredViewAsType(source, R.id.seedLotNumber, "field 'seedLotNumber'", TextInputEditText.class);
    target.seedOriginLayout = Utils.findRequiredViewAsType(source, R.id.seedOriginLayout, "field 'seedOriginLayout'", TextInputLayout.class);
    target.seedOrigin = Utils.findRequiredViewAsType(source, R.id.seedOrigin, "field 'seedOrigin'", TextInputEditText.class);
    // notes is bound without a matching layout field.
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
    // Only the buttons themselves are bound here; this class attaches no click handling to them.
    target.addVarietyBtn = Utils.findRequiredViewAsType(source, R.id.addVarietyBtn, "field 'addVarietyBtn'", ImageButton.class);
    target.addCropBtn = Utils.findRequiredViewAsType(source, R.id.addCropBtn, "field 'addCropBtn'", ImageButton.class);
    target.addFieldBtn = Utils.findRequiredViewAsType(source, R.id.addFieldBtn, "field 'addFieldBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    CreatePlantingFragment target = this.target;
    // The target is copied into a local and this.target is nulled before any field is cleared, so
    // a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same fields the constructor set, so the fragment keeps no view references once it
    // has been unbound.
    target.cropSpinner = null;
    target.fieldSpinner = null;
    target.cropVarietySpinner = null;
    target.cropVarietyLayout = null;
    target.plantedFieldSpinner = null;
    target.statusSpinner = null;
    target.firstHarvestDateLayout = null;
    target.firstHarvestDate = null;
    target.dateLayout = null;
    target.date = null;
    target.distanceLayout = null;
    target.distance = null;
    target.estimatedYieldLayout = null;
    target.estimatedYield = null;
    target.amountLayout = null;
    target.amount = null;
    target.seedCompanyLayout = null;
    target.seedCompany = null;
    target.seedTypeLayout = null;
    target.seedType = null;
    target.seedLotNumberLayout = null;
    target.seedLotNumber = null;
    target.seedOriginLayout = null;
    target.seedOrigin = null;
    target.notes = null;
    target.addVarietyBtn = null;
    target.addCropBtn = null;
    target.addFieldBtn = null;
  }
}
