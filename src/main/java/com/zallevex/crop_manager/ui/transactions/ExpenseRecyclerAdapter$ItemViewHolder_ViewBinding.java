/*
 * Fills the view fields of an ExpenseRecyclerAdapter.ItemViewHolder by looking up ids inside the
 * row view, and clears them again on unbind. The optional lookups leave a field null when its id
 * is absent instead of throwing. unbind clears the stored target first, so a second call throws
 * IllegalStateException.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class ExpenseRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ExpenseRecyclerAdapter.ItemViewHolder target;

  public ExpenseRecyclerAdapter$ItemViewHolder_ViewBinding(ExpenseRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Maps the primary_text id to source and secondary_text to date; the labels appear only in
    // lookup error messages.
    target.source = Utils.findOptionalViewAsType(source, R.id.primary_text, "field 'source'", TextView.class);
    target.date = Utils.findOptionalViewAsType(source, R.id.secondary_text, "field 'date'", TextView.class);
    target.amount = Utils.findOptionalViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.optionsMenu = Utils.findOptionalViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
    // A plain findViewById with no type check, since colorStripView is typed as a bare View.
    target.colorStripView = source.findViewById(R.id.account_color_strip);
  }

  @Override
  public void unbind() {
    ExpenseRecyclerAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.source = null;
    target.date = null;
    target.amount = null;
    target.optionsMenu = null;
    target.colorStripView = null;
  }
}
