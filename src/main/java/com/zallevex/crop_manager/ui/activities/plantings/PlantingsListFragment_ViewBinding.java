/*
 * Connects a PlantingsListFragment to its layout through ButterKnife. The constructor looks up the
 * recycler view and the empty-state text by id and assigns them into the fragment's fields, and
 * unbind nulls them again. It must be unbound exactly once.
 */
package com.zallevex.crop_manager.ui.activities.plantings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

public class PlantingsListFragment_ViewBinding implements Unbinder {
  private PlantingsListFragment target;

  public PlantingsListFragment_ViewBinding(PlantingsListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PlantingsListFragment target = this.target;
    // Nulling this.target right after this check makes any later unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
