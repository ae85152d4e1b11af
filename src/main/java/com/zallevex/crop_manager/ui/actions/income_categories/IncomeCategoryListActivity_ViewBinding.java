/*
 * Connects an IncomeCategoryListActivity to its recycler view, empty-state text and floating add
 * button when ButterKnife.bind(this) runs in onCreate, and clears those fields again in unbind.
 */
package com.zallevex.crop_manager.ui.actions.income_categories;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class IncomeCategoryListActivity_ViewBinding implements Unbinder {
  private IncomeCategoryListActivity target;

  public IncomeCategoryListActivity_ViewBinding(IncomeCategoryListActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the content view lacks the id or holds a view of another
    // type, and the message names the field. The layout set by setContentView must contain all
    // three.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.name_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_create_expense_name, "field 'floatingActionButton'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    IncomeCategoryListActivity target = this.target;
    // A second unbind fails here, because the first call sets the target reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
    target.floatingActionButton = null;
  }
}
