/*
 * Connects each planting card's views to the fields of PlantingsRecyclerAdapter.ItemViewHolder,
 * and later disconnects them. The constructor looks up every view by its resource id in the given
 * card and casts it to the declared widget type. unbind sets the same fourteen fields to null and
 * drops the holder reference, so a binding can be cleared only once.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class PlantingsRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; unbind sets this to null, which is how a second unbind call is
   * detected.
   */
  private PlantingsRecyclerAdapter.ItemViewHolder target;

  public PlantingsRecyclerAdapter$ItemViewHolder_ViewBinding(PlantingsRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Every lookup is required: if the card layout lacks one of these ids, or holds a different
    // widget type under it, the lookup throws an exception whose message names the field given as
    // the third argument.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageButton.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.field = Utils.findRequiredViewAsType(source, R.id.field, "field 'field'", TextView.class);
    target.crop = Utils.findRequiredViewAsType(source, R.id.crop, "field 'crop'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.estimated = Utils.findRequiredViewAsType(source, R.id.estimated, "field 'estimated'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.harvestDate = Utils.findRequiredViewAsType(source, R.id.harvest_date, "field 'harvestDate'", TextView.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
    target.typeRow = Utils.findRequiredViewAsType(source, R.id.typeRow, "field 'typeRow'", TableRow.class);
  }

  @Override
  public void unbind() {
    PlantingsRecyclerAdapter.ItemViewHolder target = this.target;
    // A second call finds target already null and throws, instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.field = null;
    target.crop = null;
    target.date = null;
    target.amount = null;
    target.distance = null;
    target.estimated = null;
    target.status = null;
    target.age = null;
    target.harvestDate = null;
    target.notes = null;
    target.optionsMenu = null;
    target.typeRow = null;
  }
}
