/*
 * Connects a TasksListFragment to its layout through ButterKnife. The constructor looks up the
 * recycler view and the empty-state text by resource id and writes them into the fragment's
 * fields. unbind later clears those fields, so the two calls pair up: bind once, unbind once.
 */
package com.zallevex.crop_manager.ui.activities.others;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

public class TasksListFragment_ViewBinding implements Unbinder {
  private TasksListFragment target;

  public TasksListFragment_ViewBinding(TasksListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TasksListFragment target = this.target;
    // A second unbind throws here because this.target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
