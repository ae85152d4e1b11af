/*
 * Copies the fragment's empty-state text view and its list view out of an inflated layout into the
 * fragment's fields, and clears them again on unbind. The constructor must run after the layout is
 * inflated, because each lookup throws if its id is missing or has another view type.
 */
package com.zallevex.crop_manager.ui.activities.treatments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

public class TreatmentsListFragment_ViewBinding implements Unbinder {
    private TreatmentsListFragment target;

    @UiThread
    public TreatmentsListFragment_ViewBinding(TreatmentsListFragment target, View source) {
        this.target = target;
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TreatmentsListFragment target = this.target;
        // Unbinding twice throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyTextView = null;
        target.mRecyclerView = null;
    }
}
