/*
 * Connects one harvest list row to its holder. The constructor looks up eighteen views inside the
 * row's root view by resource id, casts each one to the type of its holder field, and stores it on
 * the holder. unbind later cuts those references. The holder's constructor in the list fragment
 * starts this binding, and the adapter's bind step then writes text, colors and visibility into
 * the stored views.
 */
package com.zallevex.crop_manager.ui.activities.harvests;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class HarvestsListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder whose fields get filled. unbind sets this to null, and that null is how a second
     * unbind call is detected.
     */
    private HarvestsListFragment.RecyclerAdapter.ItemViewHolder target;

    /**
     * source must be the inflated row layout. Every lookup is required, so construction fails if
     * the layout lacks any listed id or holds it as another view class; the quoted field name
     * identifies which one.
     */
    public HarvestsListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding(HarvestsListFragment.RecyclerAdapter.ItemViewHolder target,
            View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
        target.field = Utils.findRequiredViewAsType(source, R.id.field, "field 'field'", TextView.class);
        target.crop = Utils.findRequiredViewAsType(source, R.id.crop, "field 'crop'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.finalHarvest = Utils.findRequiredViewAsType(source, R.id.final_harvest, "field 'finalHarvest'", TextView.class);
        target.rejected = Utils.findRequiredViewAsType(source, R.id.rejected, "field 'rejected'", TextView.class);
        target.unit_cost = Utils.findRequiredViewAsType(source, R.id.unit_cost, "field 'unit_cost'", TextView.class);
        target.amount_income = Utils.findRequiredViewAsType(source, R.id.amount_income, "field 'amount_income'", TextView.class);
        target.rejected_row = Utils.findRequiredViewAsType(source, R.id.rejected_row, "field 'rejected_row'", TableRow.class);
        target.amount_income_row = Utils.findRequiredViewAsType(source, R.id.amount_income_row, "field 'amount_income_row'", TableRow.class);
        target.unit_cost_row = Utils.findRequiredViewAsType(source, R.id.unit_cost_row, "field 'unit_cost_row'", TableRow.class);
        target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextView.class);
        target.batchNoRow = Utils.findRequiredViewAsType(source, R.id.batchNoRow, "field 'batchNoRow'", TableRow.class);
        target.batchNo = Utils.findRequiredViewAsType(source, R.id.batchNo, "field 'batchNo'", TextView.class);
        target.quality = Utils.findRequiredViewAsType(source, R.id.quality, "field 'quality'", TextView.class);
        target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
        target.typeRow = Utils.findRequiredViewAsType(source, R.id.typeRow, "field 'typeRow'", TableRow.class);
    }

    @Override
    public void unbind() {
        // Copying to a local first lets the field be cleared before the holder's views are nulled,
        // so the binding lets go of the holder while its fields are reset.
        HarvestsListFragment.RecyclerAdapter.ItemViewHolder target = this.target;
        // A binding can be cleared only once; calling unbind again finds the null target and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.amount = null;
        target.field = null;
        target.crop = null;
        target.date = null;
        target.finalHarvest = null;
        target.rejected = null;
        target.unit_cost = null;
        target.amount_income = null;
        target.rejected_row = null;
        target.amount_income_row = null;
        target.unit_cost_row = null;
        target.notes = null;
        target.batchNoRow = null;
        target.batchNo = null;
        target.quality = null;
        target.optionsMenu = null;
        target.typeRow = null;
    }
}
