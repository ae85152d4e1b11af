/*
 * Assigns HomeActivity's six view fields from the source view after the base class binds its own
 * views, and on unbind clears them before the base class clears its own.
 */
package com.zallevex.crop_manager.ui.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.common.BaseDrawerActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class HomeActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails when an id is missing from the source view or has another view
    // type, so each id here must exist with that type.
    target.cardActions = Utils.findRequiredViewAsType(source, R.id.cardActions, "field 'cardActions'", CardView.class);
    target.cardCrops = Utils.findRequiredViewAsType(source, R.id.cardCrops, "field 'cardCrops'", CardView.class);
    target.cardActivities = Utils.findRequiredViewAsType(source, R.id.cardActivities, "field 'cardActivities'", CardView.class);
    // The field cardSales takes the R.id.cardTransactions view.
    target.cardSales = Utils.findRequiredViewAsType(source, R.id.cardTransactions, "field 'cardSales'", CardView.class);
    target.cardReports = Utils.findRequiredViewAsType(source, R.id.cardReports, "field 'cardReports'", CardView.class);
    target.fabSync = Utils.findRequiredViewAsType(source, R.id.fab_sync, "field 'fabSync'", ExtendedFloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.cardActions = null;
    target.cardCrops = null;
    target.cardActivities = null;
    target.cardSales = null;
    target.cardReports = null;
    target.fabSync = null;

    // Own fields are nulled before the superclass clears the inherited ones.
    super.unbind();
  }
}
