/*
 * Connects ActivitiesActivity's four card fields to CardViews found by id under a given root view.
 * unbind sets those fields to null again. It can run only once, because it clears the stored
 * target and a second call throws IllegalStateException.
 */
package com.zallevex.crop_manager.ui.activities;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class ActivitiesActivity_ViewBinding implements Unbinder {
  private ActivitiesActivity target;

  public ActivitiesActivity_ViewBinding(ActivitiesActivity target, View source) {
    this.target = target;

    // The quoted field name describes the field in the error raised when the id is missing or the
    // view is not a CardView.
    target.cardPlantings = Utils.findRequiredViewAsType(source, R.id.cardPlantings, "field 'cardPlantings'", CardView.class);
    target.cardHarvests = Utils.findRequiredViewAsType(source, R.id.cardHarvests, "field 'cardHarvests'", CardView.class);
    target.cardTreatments = Utils.findRequiredViewAsType(source, R.id.cardTreatments, "field 'cardTreatments'", CardView.class);
    target.cardOthers = Utils.findRequiredViewAsType(source, R.id.cardOthers, "field 'cardOthers'", CardView.class);
  }

  @Override
  public void unbind() {
    ActivitiesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardPlantings = null;
    target.cardHarvests = null;
    target.cardTreatments = null;
    target.cardOthers = null;
  }
}
