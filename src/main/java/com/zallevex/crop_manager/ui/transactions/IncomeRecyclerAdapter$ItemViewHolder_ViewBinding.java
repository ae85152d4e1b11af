/*
 * Looks up the income row's text views, options icon and colour strip by resource id and stores
 * them in the given ItemViewHolder's fields. unbind() sets those fields back to null and detaches
 * the holder, so it can only be called once.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class IncomeRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private IncomeRecyclerAdapter.ItemViewHolder target;

  public IncomeRecyclerAdapter$ItemViewHolder_ViewBinding(IncomeRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Optional lookups leave the field null when the id is absent from the row layout, instead of
    // throwing, so the adapter must null-check these fields before use.
    target.source = Utils.findOptionalViewAsType(source, R.id.primary_text, "field 'source'", TextView.class);
    target.date = Utils.findOptionalViewAsType(source, R.id.secondary_text, "field 'date'", TextView.class);
    target.amount = Utils.findOptionalViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.optionsMenu = Utils.findOptionalViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
    // The strip is found with a plain findViewById and no type check, since the field is only a
    // View.
    target.colorStripView = source.findViewById(R.id.account_color_strip);
  }

  @Override
  public void unbind() {
    // The holder is copied to a local before the field is cleared, so its views can still be
    // nulled afterwards.
    IncomeRecyclerAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.source = null;
    target.date = null;
    target.amount = null;
    target.optionsMenu = null;
    target.colorStripView = null;
  }
}
