/*
 * Sets ShowCropActivity's viewPager and tabLayout fields from the views with ids pager and
 * tab_layout under a root view, and sets both back to null on unbind. Each lookup throws, naming
 * the field, if its view is missing or of another type.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.google.android.material.tabs.TabLayout;

public class ShowCropActivity_ViewBinding implements Unbinder {
  private ShowCropActivity activity;

  public ShowCropActivity_ViewBinding(ShowCropActivity target, View source) {
    this.activity = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    ShowCropActivity target = this.activity;
    // A second unbind throws, because the first one cleared the stored activity reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
