/*
 * Connects an ItemViewHolder to its row layout. The constructor looks up five views by id in
 * source and assigns them to the holder's fields: the name, the harvest unit, the variety count,
 * the planting count and the options-menu button. findRequiredViewAsType fails when a view is
 * missing or has another type. unbind reverses this by nulling every field, and a second call
 * throws because target is already cleared.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class CropListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CropListFragment.RecyclerAdapter.ItemViewHolder target;

  public CropListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding(CropListFragment.RecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.harvestUnit = Utils.findRequiredViewAsType(source, R.id.harvest_unit, "field 'harvestUnit'", TextView.class);
    target.varieties = Utils.findRequiredViewAsType(source, R.id.varieties, "field 'varieties'", TextView.class);
    target.plantings = Utils.findRequiredViewAsType(source, R.id.plantings, "field 'plantings'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    CropListFragment.RecyclerAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.harvestUnit = null;
    target.varieties = null;
    target.plantings = null;
    target.optionsMenu = null;
  }
}
