/*
 * Generated ButterKnife binding: the constructor looks up both cards by id in the given root view
 * and casts them to CardView, and unbind drops the target reference and nulls the fields, so a
 * second unbind call throws IllegalStateException.
 */
package com.zallevex.crop_manager.ui.crops_and_fields;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class CropsAndFieldsActivity_ViewBinding implements Unbinder {
  private CropsAndFieldsActivity target;

  public CropsAndFieldsActivity_ViewBinding(CropsAndFieldsActivity target, View source) {
    this.target = target;

    target.cardCrops = Utils.findRequiredViewAsType(source, R.id.cardCrops, "field 'cardCrops'", CardView.class);
    target.cardFields = Utils.findRequiredViewAsType(source, R.id.cardFields, "field 'cardFields'", CardView.class);
  }

  @Override
  public void unbind() {
    CropsAndFieldsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardCrops = null;
    target.cardFields = null;
  }
}
