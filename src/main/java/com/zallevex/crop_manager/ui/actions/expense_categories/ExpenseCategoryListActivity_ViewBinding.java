/*
 * Connects the list activity to its recycler view, empty-state text and floating button, and
 * disconnects them again. Each view is looked up by id and checked for its type, so a layout
 * missing one of them fails as soon as it is bound. unbind clears all three fields and throws if
 * it is called a second time.
 */
package com.zallevex.crop_manager.ui.actions.expense_categories;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class ExpenseCategoryListActivity_ViewBinding implements Unbinder {
  private ExpenseCategoryListActivity target;

  public ExpenseCategoryListActivity_ViewBinding(ExpenseCategoryListActivity target,
      View source) {
    this.target = target;

    // The recycler view must be an EmptyRecyclerView, since the activity later calls setEmptyView
    // on it.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.name_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_create_expense_name, "field 'floatingActionButton'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    ExpenseCategoryListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
    target.floatingActionButton = null;
  }
}
