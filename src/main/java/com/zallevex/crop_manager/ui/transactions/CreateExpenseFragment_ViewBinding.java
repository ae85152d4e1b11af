/*
 * Binds a CreateExpenseFragment's view fields to views looked up by id under a given root view,
 * and clears them again on unbind. The constructor resolves sixteen ids with Butter Knife's
 * Utils.findRequiredViewAsType, which throws if a view is absent or of the wrong class. unbind
 * nulls the same fields and works once per binding object, so construct it after the layout exists
 * and unbind before the views are discarded.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateExpenseFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields were filled; set to null by unbind, which is how a second unbind is
   * detected.
   */
  private CreateExpenseFragment target;

  /**
   * source must be the root holding every id below; if one is missing, the lookup throws after the
   * earlier fields were already assigned.
   */
  public CreateExpenseFragment_ViewBinding(CreateExpenseFragment target, View source) {
    this.target = target;

    target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.fieldSpinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
    target.specificSpinner = Utils.findRequiredViewAsType(source, R.id.specificSpinner, "field 'specificSpinner'", Spinner.class);
    target.plantingSpinner = Utils.findRequiredViewAsType(source, R.id.plantingSpinner, "field 'plantingSpinner'", CustomSearchableSpinner.class);
    target.specificToPlantingSpinner = Utils.findRequiredViewAsType(source, R.id.specificToPlantingSpinner, "field 'specificToPlantingSpinner'", Spinner.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextInputEditText.class);
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.dateLayout, "field 'dateLayout'", TextInputLayout.class);
    // Field expenseType maps to id typeSpinner; the quoted text names the field and appears only
    // in error messages.
    target.expenseType = Utils.findRequiredViewAsType(source, R.id.typeSpinner, "field 'expenseType'", Spinner.class);
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLayout, "field 'categoryLayout'", RelativeLayout.class);
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.categorySpinner, "field 'categorySpinner'", CustomSearchableSpinner.class);
    target.addCategoryBtn = Utils.findRequiredViewAsType(source, R.id.addCategoryBtn, "field 'addCategoryBtn'", ImageButton.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
    target.amountLayout = Utils.findRequiredViewAsType(source, R.id.amountLayout, "field 'amountLayout'", TextInputLayout.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextInputEditText.class);
    target.receiptNo = Utils.findRequiredViewAsType(source, R.id.receiptNo, "field 'receiptNo'", TextInputEditText.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    // Reading into a local and clearing this.target first means a repeated call hits the check and
    // throws rather than silently nulling again.
    CreateExpenseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound field reads null, so fragment code touching views after unbind sees
    // null rather than stale views.
    target.fieldSpinner = null;
    target.specificSpinner = null;
    target.plantingSpinner = null;
    target.specificToPlantingSpinner = null;
    target.date = null;
    target.dateLayout = null;
    target.expenseType = null;
    target.categoryLayout = null;
    target.categorySpinner = null;
    target.addCategoryBtn = null;
    target.nameLayout = null;
    target.name = null;
    target.amountLayout = null;
    target.amount = null;
    target.receiptNo = null;
    target.notes = null;
  }
}
