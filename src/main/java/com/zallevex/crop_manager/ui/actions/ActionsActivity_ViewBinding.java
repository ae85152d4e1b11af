/*
 * Binds the two category cards of ActionsActivity from a view tree and clears them again. The
 * constructor looks up each card by id and throws if a card is missing or is not a CardView.
 * unbind nulls both fields and may run only once per binding.
 */
package com.zallevex.crop_manager.ui.actions;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class ActionsActivity_ViewBinding implements Unbinder {
  private ActionsActivity target;

  public ActionsActivity_ViewBinding(ActionsActivity target, View source) {
    this.target = target;

    target.cardExpenseCategories = Utils.findRequiredViewAsType(source, R.id.cardExpenseCategories, "field 'cardExpenseCategories'", CardView.class);
    target.cardIncomeCategories = Utils.findRequiredViewAsType(source, R.id.cardIncomeCategories, "field 'cardIncomeCategories'", CardView.class);
  }

  @Override
  public void unbind() {
    ActionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardExpenseCategories = null;
    target.cardIncomeCategories = null;
  }
}
