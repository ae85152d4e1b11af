/*
 * Connects the income form's seventeen views, found under the given source view, to
 * CreateIncomeFragment's fields and lets the fragment release them through the Unbinder interface.
 * There is only a two-argument constructor, so the caller must pass the fragment's inflated root.
 * The binding keeps the fragment reference until unbind, and a second unbind throws.
 */
package com.zallevex.crop_manager.ui.transactions;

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

/**
 * Fills the fragment's view fields from source on construction and clears them again in unbind.
 */
public class CreateIncomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; that null is the guard against unbinding
   * twice.
   */
  private CreateIncomeFragment target;

  /**
   * Must run after the fragment's layout is inflated, since every lookup is required and throws
   * when its id is missing from source.
   */
  public CreateIncomeFragment_ViewBinding(CreateIncomeFragment target, View source) {
    this.target = target;

    // Three spinners are CustomSearchableSpinner and three are plain Spinner. The class given
    // decides the cast, and a layout view of any other class makes the lookup throw.
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.categorySpinner, "field 'categorySpinner'", CustomSearchableSpinner.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextInputEditText.class);
    target.amountLayout = Utils.findRequiredViewAsType(source, R.id.amountLayout, "field 'amountLayout'", TextInputLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
    // The incomeType field is bound from the typeSpinner id; the field name and the id differ.
    target.incomeType = Utils.findRequiredViewAsType(source, R.id.typeSpinner, "field 'incomeType'", Spinner.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
    // categoryLayout is a RelativeLayout, not a TextInputLayout like the other layout fields.
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLayout, "field 'categoryLayout'", RelativeLayout.class);
    target.customer = Utils.findRequiredViewAsType(source, R.id.customer, "field 'customer'", AutoCompleteTextView.class);
    target.specificSpinner = Utils.findRequiredViewAsType(source, R.id.specificSpinner, "field 'specificSpinner'", Spinner.class);
    target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.fieldSpinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
    target.plantingSpinner = Utils.findRequiredViewAsType(source, R.id.plantingSpinner, "field 'plantingSpinner'", CustomSearchableSpinner.class);
    target.addCategoryBtn = Utils.findRequiredViewAsType(source, R.id.addCategoryBtn, "field 'addCategoryBtn'", ImageButton.class);
    target.receiptNo = Utils.findRequiredViewAsType(source, R.id.receiptNo, "field 'receiptNo'", TextInputEditText.class);
    target.specificToPlantingSpinner = Utils.findRequiredViewAsType(source, R.id.specificToPlantingSpinner, "field 'specificToPlantingSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    CreateIncomeFragment target = this.target;
    // Checked before anything is cleared, so a repeated unbind throws and leaves the fields as
    // they are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the fragment's view fields are null, so fragment code that uses them after
    // unbind gets a NullPointerException.
    target.categorySpinner = null;
    target.amount = null;
    target.amountLayout = null;
    target.date = null;
    target.dateLayout = null;
    target.notes = null;
    target.incomeType = null;
    target.name = null;
    target.nameLayout = null;
    target.categoryLayout = null;
    target.customer = null;
    target.specificSpinner = null;
    target.fieldSpinner = null;
    target.plantingSpinner = null;
    target.addCategoryBtn = null;
    target.receiptNo = null;
    target.specificToPlantingSpinner = null;
  }
}
