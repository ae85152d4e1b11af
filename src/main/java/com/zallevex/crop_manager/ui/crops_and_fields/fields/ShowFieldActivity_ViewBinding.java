/*
 * Finds the pager and the tab layout in the given root view and assigns them to
 * ShowFieldActivity's viewPager and tabLayout fields; findRequiredViewAsType fails if either id is
 * missing or has another view type. unbind clears both fields.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.google.android.material.tabs.TabLayout;

public class ShowFieldActivity_ViewBinding implements Unbinder {
  private ShowFieldActivity target;

  @UiThread
  public ShowFieldActivity_ViewBinding(ShowFieldActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowFieldActivity target = this.target;
    // The target reference is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
