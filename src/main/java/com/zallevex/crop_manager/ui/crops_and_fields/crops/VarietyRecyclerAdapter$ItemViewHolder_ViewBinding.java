/*
 * Looks up the eight views of one variety card by id and assigns them to the holder's fields,
 * failing with the quoted field name if a view is missing or has the wrong type. Because the
 * fields are assigned directly from here, the holder must keep them non-private and in the same
 * package. unbind sets all eight references to null and may be called only once, as target is
 * cleared on the first call.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

/**
 * @noinspection FieldCanBeLocal
 */
public class VarietyRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private VarietyRecyclerAdapter.ItemViewHolder target;

  @UiThread
  public VarietyRecyclerAdapter$ItemViewHolder_ViewBinding(VarietyRecyclerAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextView.class);
    target.lightProfile = Utils.findRequiredViewAsType(source, R.id.light_profile, "field 'lightProfile'", TextView.class);
    target.fieldType = Utils.findRequiredViewAsType(source, R.id.field_type, "field 'fieldType'", TextView.class);
    target.daysToMaturity = Utils.findRequiredViewAsType(source, R.id.days_to_maturity, "field 'daysToMaturity'", TextView.class);
    target.harvestWindow = Utils.findRequiredViewAsType(source, R.id.harvest_window, "field 'harvestWindow'", TextView.class);
    target.plantings = Utils.findRequiredViewAsType(source, R.id.plantings, "field 'plantings'", TextView.class);
    // optionsMenu must already be set when the holder's constructor returns from binding, since it
    // then attaches a click listener to it after a requireNonNull check.
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VarietyRecyclerAdapter.ItemViewHolder target = this.target;
    // Throws on a repeated call because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.notes = null;
    target.lightProfile = null;
    target.fieldType = null;
    target.daysToMaturity = null;
    target.harvestWindow = null;
    target.plantings = null;
    target.optionsMenu = null;
  }
}
