/*
 * Binds the views of one planting card to an ItemViewHolder and later releases them. The
 * constructor looks up each view id in the inflated card and stores it in the matching holder
 * field. unbind sets the same fourteen fields and the saved holder reference to null. Because that
 * reference is gone after the first call, a second unbind throws.
 */
package com.zallevex.crop_manager.ui.activities.plantings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class PlantingsListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can reach the holder. Once it is null, the bindings count as cleared.
   */
  private PlantingsListFragment.RecyclerAdapter.ItemViewHolder holder;

  public PlantingsListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding(PlantingsListFragment.RecyclerAdapter.ItemViewHolder holder,
      View source) {
    this.holder = holder;

    // findRequiredViewAsType fails when the id is absent from source or the view has another
    // class. The quoted text names the holder field in that error message.
    holder.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageButton.class);
    holder.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    holder.field = Utils.findRequiredViewAsType(source, R.id.field, "field 'field'", TextView.class);
    holder.crop = Utils.findRequiredViewAsType(source, R.id.crop, "field 'crop'", TextView.class);
    holder.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    holder.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    holder.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    holder.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    holder.estimated = Utils.findRequiredViewAsType(source, R.id.estimated, "field 'estimated'", TextView.class);
    holder.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    holder.harvestDate = Utils.findRequiredViewAsType(source, R.id.harvest_date, "field 'harvestDate'", TextView.class);
    holder.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextView.class);
    holder.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
    holder.typeRow = Utils.findRequiredViewAsType(source, R.id.typeRow, "field 'typeRow'", TableRow.class);
  }

  @Override
  public void unbind() {
    PlantingsListFragment.RecyclerAdapter.ItemViewHolder holder = this.holder;
    // The first unbind clears this.holder, so a repeated call stops here with an exception.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    // Dropping each view reference means the holder no longer keeps the card's views reachable.
    holder.icon = null;
    holder.name = null;
    holder.field = null;
    holder.crop = null;
    holder.date = null;
    holder.age = null;
    holder.amount = null;
    holder.distance = null;
    holder.estimated = null;
    holder.status = null;
    holder.harvestDate = null;
    holder.notes = null;
    holder.optionsMenu = null;
    holder.typeRow = null;
  }
}
