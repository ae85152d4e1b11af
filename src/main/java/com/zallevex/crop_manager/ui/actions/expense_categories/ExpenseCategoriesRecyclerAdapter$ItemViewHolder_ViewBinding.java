/*
 * Fills the three view fields of an expense category row holder from its inflated row, and
 * releases them again. Each lookup throws if the id is absent or the view has the wrong type, so
 * the row layout must contain all three views.
 */
package com.zallevex.crop_manager.ui.actions.expense_categories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class ExpenseCategoriesRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ExpenseCategoriesRecyclerAdapter.ItemViewHolder target;

  public ExpenseCategoriesRecyclerAdapter$ItemViewHolder_ViewBinding(ExpenseCategoriesRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'name'", TextView.class);
    target.itemsCount = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'itemsCount'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    ExpenseCategoriesRecyclerAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding may be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.itemsCount = null;
    target.optionsMenu = null;
  }
}
