/*
 * Finds the recycler view and the empty-text view in the fragment's root view and assigns them to
 * ShowPlantingsFragment's mRecyclerView and mEmptyTextView; a missing id or a view of another type
 * makes findRequiredViewAsType fail. unbind sets both fields back to null.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

public class ShowPlantingsFragment_ViewBinding implements Unbinder {
  private ShowPlantingsFragment target;

  @UiThread
  public ShowPlantingsFragment_ViewBinding(ShowPlantingsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowPlantingsFragment target = this.target;
    // The target is cleared on the first unbind, so calling it twice throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
