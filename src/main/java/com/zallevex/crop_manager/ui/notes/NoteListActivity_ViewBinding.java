/*
 * Assigns NoteListActivity's list, new-note button and empty-state text from the source view and
 * nulls them on unbind, so those fields are usable only between the two calls.
 */
package com.zallevex.crop_manager.ui.notes;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class NoteListActivity_ViewBinding implements Unbinder {
  private NoteListActivity target;

  @UiThread
  public NoteListActivity_ViewBinding(NoteListActivity target, View source) {
    this.target = target;

    // Each lookup fails when the id is absent or the view has another type, here
    // EmptyRecyclerView, ExtendedFloatingActionButton and TextView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.name_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_new, "field 'floatingActionButton'", ExtendedFloatingActionButton.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteListActivity target = this.target;
    // Calling unbind twice throws, because target is set to null on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRecyclerView = null;
    target.floatingActionButton = null;
    target.mEmptyTextView = null;
  }
}
