/*
 * Looks up the account screen's views by id and stores each one in the matching field of
 * FarmAccountActivity, then nulls those same fields when unbind is called. The one-argument
 * constructor searches the activity's window decor view, so the activity's layout must already be
 * set when it runs; the two-argument one searches whatever view it is given. The only state kept
 * is the target reference: it is set on construction and cleared by the first unbind, which is why
 * a second unbind throws.
 */
package com.zallevex.crop_manager.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class FarmAccountActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields get filled; it becomes null after unbind, and unbind uses that null
   * to detect a repeated call.
   */
  private FarmAccountActivity target;

  @UiThread
  public FarmAccountActivity_ViewBinding(FarmAccountActivity target) {
    // Uses the whole window as the search root, so every id bound below must be inside the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FarmAccountActivity_ViewBinding(FarmAccountActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field when the id is absent or the view is
    // not of the given class. Field names and ids differ in places: picture is bound from avatar,
    // and tvEmail from emailTV.
    target.picture = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'picture'", ImageView.class);
    target.tvFarmName = Utils.findRequiredViewAsType(source, R.id.tvFarmName, "field 'tvFarmName'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.emailTV, "field 'tvEmail'", TextView.class);
    target.lastRefreshDate = Utils.findRequiredViewAsType(source, R.id.lastRefreshDate, "field 'lastRefreshDate'", TextView.class);
    target.numberNotUploaded = Utils.findRequiredViewAsType(source, R.id.numberNotUploaded, "field 'numberNotUploaded'", TextView.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.tvContact = Utils.findRequiredViewAsType(source, R.id.tvContact, "field 'tvContact'", TextView.class);
    target.btnRenew = Utils.findRequiredViewAsType(source, R.id.btnRenew, "field 'btnRenew'", Button.class);
    target.btnGuide = Utils.findRequiredViewAsType(source, R.id.btnGuide, "field 'btnGuide'", Button.class);
    target.fabSync = Utils.findRequiredViewAsType(source, R.id.fab_sync, "field 'fabSync'", ExtendedFloatingActionButton.class);
    target.tvRole = Utils.findRequiredViewAsType(source, R.id.tvRole, "field 'tvRole'", TextView.class);
    target.buttonAddPicture = Utils.findRequiredViewAsType(source, R.id.camera, "field 'buttonAddPicture'", ImageView.class);
    target.expiredRow = Utils.findRequiredViewAsType(source, R.id.expiredRow, "field 'expiredRow'", TableRow.class);
    target.expiryDate = Utils.findRequiredViewAsType(source, R.id.expiryDate, "field 'expiryDate'", TextView.class);
    target.expired_time = Utils.findRequiredViewAsType(source, R.id.expired_time, "field 'expired_time'", TextView.class);
    target.subscriptionError = Utils.findRequiredViewAsType(source, R.id.subscriptionError, "field 'subscriptionError'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and then cleared, so the fields are nulled through the local
    // while any later call sees null and throws.
    FarmAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer holds references to these views, and code that reads these
    // fields afterwards gets null.
    target.picture = null;
    target.tvFarmName = null;
    target.tvName = null;
    target.tvEmail = null;
    target.lastRefreshDate = null;
    target.numberNotUploaded = null;
    target.tvCountry = null;
    target.tvContact = null;
    target.btnRenew = null;
    target.btnGuide = null;
    target.fabSync = null;
    target.tvRole = null;
    target.buttonAddPicture = null;
    target.expiredRow = null;
    target.expiryDate = null;
    target.expired_time = null;
    target.subscriptionError = null;
  }
}
