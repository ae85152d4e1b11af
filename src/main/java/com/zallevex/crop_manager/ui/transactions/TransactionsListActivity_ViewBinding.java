/*
 * Finds the pager, tab layout and floating button by id and stores them in the activity's fields.
 * unbind() sets the fields back to null and can run only once.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class TransactionsListActivity_ViewBinding implements Unbinder {
  private TransactionsListActivity target;

  public TransactionsListActivity_ViewBinding(TransactionsListActivity target, View source) {
    this.target = target;

    // Required lookups throw when the view is missing or has the wrong type, so the activity can
    // use these fields without null checks.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.fabNew = Utils.findRequiredViewAsType(source, R.id.fab_new, "field 'fabNew'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    TransactionsListActivity target = this.target;
    // Unbinding twice throws because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.fabNew = null;
  }
}
