/*
 * Connects an IncomeCategoriesRecyclerAdapter.ItemViewHolder to the three views of its row layout,
 * and clears those links again in unbind. ButterKnife.bind in the holder's constructor creates
 * this class.
 */
package com.zallevex.crop_manager.ui.actions.income_categories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class IncomeCategoriesRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private IncomeCategoriesRecyclerAdapter.ItemViewHolder target;

  public IncomeCategoriesRecyclerAdapter$ItemViewHolder_ViewBinding(
      IncomeCategoriesRecyclerAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row view lacks that id or holds a view of another type. The quoted
    // field name appears in that error message.
    target.name = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'name'", TextView.class);
    target.itemsCount = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'itemsCount'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    IncomeCategoriesRecyclerAdapter.ItemViewHolder target = this.target;
    // A second unbind fails here, because the first call sets the target reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.itemsCount = null;
    target.optionsMenu = null;
  }
}
