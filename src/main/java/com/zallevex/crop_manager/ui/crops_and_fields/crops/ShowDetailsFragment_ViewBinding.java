/*
 * Sets ShowDetailsFragment's five TextView fields from a root view by id and sets them back to
 * null on unbind. Each lookup throws, naming the field, if its view is missing or not a TextView,
 * so the layout must hold tvName, tvHarvestUnit, tvNotes, tvVarieties and tvPlantings.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class ShowDetailsFragment_ViewBinding implements Unbinder {
  private ShowDetailsFragment target;

  public ShowDetailsFragment_ViewBinding(ShowDetailsFragment target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvHarvestUnit = Utils.findRequiredViewAsType(source, R.id.tvHarvestUnit, "field 'tvHarvestUnit'", TextView.class);
    target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNotes'", TextView.class);
    target.varietiesTv = Utils.findRequiredViewAsType(source, R.id.tvVarieties, "field 'varietiesTv'", TextView.class);
    target.plantingsTv = Utils.findRequiredViewAsType(source, R.id.tvPlantings, "field 'plantingsTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowDetailsFragment target = this.target;
    // Unbinding twice throws, because the first call cleared the target reference; the five fields
    // are nulled only after that check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvHarvestUnit = null;
    target.tvNotes = null;
    target.varietiesTv = null;
    target.plantingsTv = null;
  }
}
