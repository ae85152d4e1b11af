/*
 * Connects a BalanceSheetActivity to views inside a given root view and later detaches them. The
 * constructor fills the activity's view fields, and unbind() nulls the same fields, so calls must
 * run in order: construct once, then unbind at most once.
 */
package com.zallevex.crop_manager.ui.reports;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

/**
 * Implements Unbinder so the owner can release every view reference through one unbind() call.
 */
public class BalanceSheetActivity_ViewBinding implements Unbinder {
    private BalanceSheetActivity target;

    @UiThread
    public BalanceSheetActivity_ViewBinding(BalanceSheetActivity target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is missing or the view has another type; the quoted
        // field name appears in that error message.
        target.mIncomeTabLayout = Utils.findRequiredViewAsType(source, R.id.table_assets, "field 'mIncomeTabLayout'", TableLayout.class);
        target.mExpensesTabLayout = Utils.findRequiredViewAsType(source, R.id.table_liabilities, "field 'mExpensesTabLayout'", TableLayout.class);
        target.mNetWorth = Utils.findRequiredViewAsType(source, R.id.total_liability_and_equity, "field 'mNetWorth'", TextView.class);
        target.fieldSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_spinner, "field 'fieldSpinner'", CustomSearchableSpinner.class);
        target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BalanceSheetActivity target = this.target;
        // A second unbind() throws here rather than silently clearing a target that is already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIncomeTabLayout = null;
        target.mExpensesTabLayout = null;
        target.mNetWorth = null;
        target.fieldSpinner = null;
        target.reportTitle = null;
    }
}
