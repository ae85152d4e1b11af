/*
 * Sets ShowPlantingsFragment's recycler view and empty-state text view from the views with ids
 * item_recycler_view and empty_view, and sets both back to null on unbind. Each lookup throws,
 * naming the field, if its view is missing or of another type.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

public class ShowPlantingsFragment_ViewBinding implements Unbinder {
  private ShowPlantingsFragment target;

  public ShowPlantingsFragment_ViewBinding(ShowPlantingsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowPlantingsFragment target = this.target;
    // Stops a second unbind, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
