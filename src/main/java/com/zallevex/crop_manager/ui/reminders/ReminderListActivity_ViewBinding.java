/*
 * Looks up the reminder list screen's recycler view, floating action button and empty-state text
 * view by id in the given root view and stores them in the activity's fields, after the drawer
 * base class has bound its own views; unbind clears them again.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.common.BaseDrawerActivity_ViewBinding;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ReminderListActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  private ReminderListActivity target;

  public ReminderListActivity_ViewBinding(ReminderListActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field in its message, when
    // the id is missing from the layout or the view has the wrong type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.name_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_create_expense_name, "field 'floatingActionButton'", FloatingActionButton.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ReminderListActivity target = this.target;
    // target is nulled at the start of unbind, so a second unbind call fails here instead of
    // clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.floatingActionButton = null;
    target.mEmptyTextView = null;

    // The parent's views are cleared last, the reverse of the constructor, where super binds
    // first.
    super.unbind();
  }
}
