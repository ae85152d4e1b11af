/*
 * Fills a RecyclerView with income cards from a cursor. For each row, onBindViewHolder reads the
 * uid, reloads the full record through the shared IncomeAdapter and builds the card text. Each
 * card's options menu sends edit to openIncome and delete to requestDelete, which opens a confirm
 * dialog; confirming deletes the record and swaps in a freshly fetched cursor. The public activity
 * field must be set before menus, dialogs or edit screens are used, because they take it as their
 * Context. Whichever path finishes with a per-record cursor closes it.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.ui.activities.harvests.CreateHarvestActivity;

import java.util.Objects;

import recycler.CursorRecyclerAdapter;

import app.helper.FarmUtils;

import model.Income;

public class IncomeRecyclerAdapter extends CursorRecyclerAdapter<IncomeRecyclerAdapter.ItemViewHolder> {

    /**
     * Context for dialogs, popup menus and started activities; stays null until a caller assigns
     * it.
     */
    public Activity activity;
    /**
     * Instance from IncomeAdapter.getInstance(), used for every lookup, delete and refetch here.
     */
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();

    public IncomeRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    /**
     * Takes over cursor c: the confirm path closes it in deleteIncome, and every cancel closes it
     * through the cancel listener. Cancels include the negative button, back press and a touch
     * outside the dialog, which setCancelable(true) allows.
     */
    private void showDeleteDialog(String uid, Cursor c) {
        Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_new_delete_income));
        builder.setMessage(context.getString(R.string.message_delete_income));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm_delete, (dialog, which) -> deleteIncome(uid, context, c, dialog, which));
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> cancelDialog(dialog, which));
        builder.setOnCancelListener(dialog -> FarmUtils.closeCursor(c));

        AlertDialog dlg = builder.create();
        // Styling waits for the show listener because AlertDialog only returns its buttons from
        // getButton once the dialog has been created and shown.
        dlg.setOnShowListener(dialogInterface -> styleDialogButtons(context, dialogInterface));
        dlg.show();
    }

    /**
     * Deletes by uid, closes the dialog's cursor, then refetches all records so the deleted card
     * disappears from the list.
     */
    private void deleteIncome(String uid, Context context, Cursor c, DialogInterface dialog, int which) {
        incomeAdapter.deleteRecord(uid);
        FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));
        FarmUtils.closeCursor(c);
        this.changeCursor(incomeAdapter.fetchAllRecords());
    }

    /**
     * cancel() is used rather than dismiss() so that the cancel listener runs and closes the
     * cursor.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void styleDialogButtons(Context context, DialogInterface dialogInterface) {
        AlertDialog d = (AlertDialog) dialogInterface;
        Button cancel = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        cancel.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        cancel.setTextColor(context.getResources().getColor(R.color.bpWhite));
        ok.setBackgroundColor(context.getResources().getColor(R.color.account_red));
        ok.setTextColor(context.getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // A 20-pixel left and right margin is set on the negative button only, which keeps it
        // apart from the positive one.
        params.setMargins(20, 0, 20, 0);
        cancel.setLayoutParams(params);
    }

    /**
     * Maps the list row id to a uid and reloads the record. A blank harvest_id opens the income
     * editor with incomeUid. Otherwise the harvest editor opens with that harvest's uid and
     * duplicated set to false.
     */
    public void openIncome(long incomeId) {
        String uid = incomeAdapter.getUID(incomeId);
        Cursor cursor = incomeAdapter.getIncome(uid);

        if (cursor != null) {
            // The column is read without moving the cursor, so this relies on getIncome returning
            // a cursor already positioned on its row.
            String hId = cursor.getString(cursor.getColumnIndexOrThrow("harvest_id"));
            if (FarmUtils.isBlank(hId)) {
                Intent intent = new Intent(activity, CreateIncomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("incomeUid", uid);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, CreateHarvestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("harvestUid", hId);
                intent.putExtra("duplicated", false);
                activity.startActivity(intent);
            }
            FarmUtils.closeCursor(cursor);
        } else {
            // A null cursor means the record no longer exists, so only a warning is shown.
            FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.nolonger_exists));
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        Context context = WalletApplication.getAppContext();

        Cursor c = incomeAdapter.getIncome(uid);
        // If the record has vanished, the card is hidden with GONE rather than removed, so adapter
        // positions stay unchanged.
        if (c != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            Income income = incomeAdapter.buildModelInstance(c);

            String amountType = income.getType();
            double amount = income.getAmount();
            String primaryLine = "";
            String date = income.getDate();

            // The first line depends on the type. For CATEGORY with category "Seeds" and field
            // "North", it becomes "Seeds [North]". A field wins over a planting when both are set.
            // HARVEST shows the crop name with the formatted harvest amount and uses the harvest's
            // date. Any other type leaves the first line empty.
            switch (amountType) {

                case "CATEGORY":
                    primaryLine = income.getIncomeCategory().getName();
                    if (income.getField() != null) {
                        primaryLine = income.getIncomeCategory().getName() + " [" + income.getField().getName() + "]";
                    } else if (income.getPlanting() != null) {
                        primaryLine = income.getIncomeCategory().getName() + " [" + income.getPlanting().getName() + "]";
                    }
                    break;

                case "OTHER":
                    primaryLine = income.getName();
                    if (income.getField() != null) {
                        primaryLine = income.getName() + " [" + income.getField().getName() + "]";
                    } else if (income.getPlanting() != null) {
                        primaryLine = income.getName() + " [" + income.getPlanting().getName() + "]";
                    }
                    break;

                case "HARVEST":
                    primaryLine = income.getHarvest().getPlanting().getCrop().getName() + " [" + FarmUtils.formatFloat(income.getHarvest().getAmount()) + "]";
                    date = income.getHarvest().getDate();
                    break;

                default:
                    break;
            }

            // requireNonNull turns a view missing from the optional bindings into an immediate
            // NullPointerException.
            Objects.requireNonNull(holder.source).setText(primaryLine);
            Objects.requireNonNull(holder.amount).setText(FarmUtils.formatCurrency(amount));
            Objects.requireNonNull(holder.date).setText(FarmUtils.toDisplayMonthDate(date));

            Objects.requireNonNull(holder.colorStripView).setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
            Objects.requireNonNull(holder.amount).setTextColor(context.getResources().getColor(R.color.theme_primary));

            // The id and position are kept on the holder for the options-menu handlers.
            holder.incomeId = incomeAdapter.getID(uid);
            holder.position = holder.getAdapterPosition();

            // The record cursor is closed here, and only on the non-null path.
            FarmUtils.closeCursor(c);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_income, parent, false);

        return new ItemViewHolder(itemView);
    }

    /**
     * Records for which isNotNew is true cannot be deleted: a warning is shown and the cursor
     * closed. Otherwise the cursor passes to the dialog, which closes it.
     */
    public void requestDelete(long incomeId, int position) {
        String uid = incomeAdapter.getUID(incomeId);
        Cursor c = incomeAdapter.getIncome(uid);
        if (c != null) {
            if (incomeAdapter.isNotNew(uid)) {
                FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
                FarmUtils.closeCursor(c);
                return;
            }
            showDeleteDialog(uid, c);

        } else {
            FarmUtils.showWarningToast(activity.getString(R.string.nolonger_exists));
        }
    }

    /**
     * An inner class, so its handlers can reach activity, openIncome and requestDelete on the
     * enclosing adapter.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        /**
         * Set on each bind, so the menu always acts on the record currently shown in this holder.
         */
        long incomeId;

        int position;
        @BindView(R.id.account_color_strip)
        View colorStripView;
        @BindView(R.id.primary_text)
        TextView source;
        @BindView(R.id.secondary_text)
        TextView date;
        @BindView(R.id.amount)
        TextView amount;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Tapping the options icon opens the edit/delete popup anchored on that icon.
            Objects.requireNonNull(optionsMenu).setOnClickListener(this::showOptionsMenu);
        }

        private void showOptionsMenu(View view) {
            PopupMenu popup = new PopupMenu(activity, view);
            popup.setOnMenuItemClickListener(this);
            // The menu comes from the expense_category_context_menu resource; only its edit-income
            // and delete ids are handled below.
            popup.getMenuInflater().inflate(R.menu.expense_category_context_menu, popup.getMenu());
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.context_menu_edit_income:
                    openIncome(incomeId);
                    return true;

                case R.id.context_menu_delete:
                    requestDelete(incomeId, position);
                    return true;
            }
            // Returns false for any other item, leaving it unhandled.
            return false;
        }
    }
}
