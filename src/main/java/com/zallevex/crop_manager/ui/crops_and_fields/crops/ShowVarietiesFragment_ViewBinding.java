/*
 * Binds the variety list fragment's recycler view and empty-state text to the views with ids
 * item_recycler_view and empty_view, failing with the quoted field name if either is missing or
 * has another type. unbind clears both references and can run only once.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

/**
 * @noinspection FieldCanBeLocal
 */
public class ShowVarietiesFragment_ViewBinding implements Unbinder {
  private ShowVarietiesFragment target;

  @UiThread
  public ShowVarietiesFragment_ViewBinding(ShowVarietiesFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowVarietiesFragment target = this.target;
    // A second unbind call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
