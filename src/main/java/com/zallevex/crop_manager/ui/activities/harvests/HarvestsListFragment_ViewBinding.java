/*
 * Connects the harvest list fragment to its layout. The constructor stores the list view and the
 * text shown when the list is empty into the fragment's fields. `unbind()`, which may run only
 * once, clears both fields and the `target` reference.
 */
package com.zallevex.crop_manager.ui.activities.harvests;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

public class HarvestsListFragment_ViewBinding implements Unbinder {
    private HarvestsListFragment target;

    public HarvestsListFragment_ViewBinding(HarvestsListFragment target, View source) {
        this.target = target;

        // The list is bound as the project's `EmptyRecyclerView` type, and
        // `findRequiredViewAsType` throws if the `item_recycler_view` id is missing or holds
        // another view type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mRecyclerView'", EmptyRecyclerView.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        HarvestsListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyTextView = null;
    }
}
