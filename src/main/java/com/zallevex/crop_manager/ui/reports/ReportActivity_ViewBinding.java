/*
 * Fills ReportActivity's six button fields from a source view and clears them again on unbind. The
 * constructor looks up each id and casts it to AppCompatButton. unbind nulls its own target
 * reference before clearing the fields, so each binder instance can be unbound only once.
 */
package com.zallevex.crop_manager.ui.reports;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

@SuppressWarnings("ALL")
public class ReportActivity_ViewBinding implements Unbinder {
    private ReportActivity target;

    public ReportActivity_ViewBinding(ReportActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or the view has another type, and the
        // quoted field name appears in that error.
        target.btnFieldPlan = Utils.findRequiredViewAsType(source, R.id.btn_field_plan, "field 'btnFieldPlan'", AppCompatButton.class);
        target.btnTransactions = Utils.findRequiredViewAsType(source, R.id.btn_transactions, "field 'btnTransactions'", AppCompatButton.class);
        target.btnHarvests = Utils.findRequiredViewAsType(source, R.id.btn_harvests, "field 'btnHarvests'", AppCompatButton.class);
        target.btnPlantings = Utils.findRequiredViewAsType(source, R.id.btn_plantings, "field 'btnPlantings'", AppCompatButton.class);
        target.btnTreatments = Utils.findRequiredViewAsType(source, R.id.btn_treatments, "field 'btnTreatments'", AppCompatButton.class);
        target.btnTasks = Utils.findRequiredViewAsType(source, R.id.btn_tasks, "field 'btnTasks'", AppCompatButton.class);
    }

    @Override
    public void unbind() {
        ReportActivity target = this.target;
        // A second unbind call throws here instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnFieldPlan = null;
        target.btnTransactions = null;
        target.btnHarvests = null;
        target.btnPlantings = null;
        target.btnTreatments = null;
        target.btnTasks = null;
    }
}
