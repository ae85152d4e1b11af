/*
 * Shows expense rows from a cursor in a RecyclerView. Each row's "uid" is used to reload the full
 * expense through ExpenseAdapter, which is built into an ExpenseModel and rendered as a label,
 * amount, date and accent strip; rows whose expense cannot be loaded are hidden. Tapping a row or
 * choosing edit in its options menu opens CreateExpenseActivity with the uid. Choosing delete goes
 * through onItemLongClick, which refuses records isNotNew reports, asks for confirmation, then
 * deletes and swaps in a fresh cursor of all records. The activity field must be set before any of
 * these clicks happen.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;

import java.util.Objects;

import app.helper.FarmUtils;
import recycler.CursorRecyclerAdapter;
import model.ExpenseModel;

public class ExpenseRecyclerAdapter extends CursorRecyclerAdapter<ExpenseRecyclerAdapter.ItemViewHolder> {

    /**
     * One ExpenseAdapter instance serves every lookup, delete and refetch in this class.
     */
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    /**
     * Assigned by the owner after construction, and used as the context for intents, dialogs,
     * popups and one toast.
     */
    public Activity activity;

    public ExpenseRecyclerAdapter(Cursor c) {
        super(c);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, Cursor c) {
        // Only the uid column is read from the list cursor; the full record is fetched again below
        // for each bind.
        String uid = c.getString(c.getColumnIndexOrThrow("uid"));
        Context context = WalletApplication.getAppContext();

        Cursor inCursor = expenseAdapter.getExpense(uid);
        if (inCursor != null) {
            // Visibility is reset here because holders are recycled, so a holder hidden for a
            // missing record would otherwise stay hidden.
            viewHolder.itemView.setVisibility(View.VISIBLE);
            ExpenseModel expenseModel = expenseAdapter.buildModelInstance(inCursor);
            String inFrom = null;

            String type = expenseModel.getType();
            double amount = expenseModel.getAmount();
            String date = expenseModel.getDate();

            // A type other than CATEGORY or OTHER leaves inFrom null.
            switch (type) {
                case "CATEGORY":
                    inFrom = expenseModel.getExpenseCategory().getName();
                    // Planting wins over field in the brackets. For example, category "Seeds" with
                    // planting "Maize" shows "Seeds [Maize]". With only a field it shows that
                    // field's name, and with neither it shows "Seeds".
                    if (expenseModel.getPlanting() == null) {
                        if (expenseModel.getField() != null) {
                            inFrom = expenseModel.getExpenseCategory().getName() + " [" + expenseModel.getField().getName() + "]";
                        }
                    } else {
                        inFrom = expenseModel.getExpenseCategory().getName() + " [" + expenseModel.getPlanting().getName() + "]";
                    }
                    break;
                case "OTHER":
                    // Same bracket rule as CATEGORY, but built on the expense's own name.
                    inFrom = expenseModel.getName();
                    if (expenseModel.getPlanting() == null) {
                        if (expenseModel.getField() != null) {
                            inFrom = expenseModel.getName() + " [" + expenseModel.getField().getName() + "]";
                        }
                    } else {
                        inFrom = expenseModel.getName() + " [" + expenseModel.getPlanting().getName() + "]";
                    }
                    break;
            }

            //From
            Objects.requireNonNull(viewHolder.source).setText(inFrom);

            //Amount
            Objects.requireNonNull(viewHolder.amount).setText(FarmUtils.formatCurrency(Double.valueOf(amount)));

            //Date
            Objects.requireNonNull(viewHolder.date).setText(FarmUtils.toDisplayMonthDate(date));

            //Strip
            Objects.requireNonNull(viewHolder.colorStripView).setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
            Objects.requireNonNull(viewHolder.amount).setTextColor(context.getResources().getColor(R.color.theme_accent));

            // The row id and position are cached on the holder for its options menu, which works
            // from rowId rather than uid.
            viewHolder.rowId = expenseAdapter.getID(uid);
            viewHolder.position = viewHolder.getAdapterPosition();
            viewHolder.itemView.setOnClickListener(v -> onExpenseClicked(uid, v));

            // Closed only after the model has been built, because the model is read from this
            // cursor.
            FarmUtils.closeCursor(inCursor);
        } else {
            viewHolder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates the cardview_income layout, and viewType is ignored.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_income, parent, false);
        return new ItemViewHolder(view);
    }

    private void onExpenseClicked(String uid, View v) {
        openExpenseByUid(uid);
    }

    /**
     * Maps the row id back to a uid and uses the fetched cursor as an existence check. If isNotNew
     * is true, a warning is shown and the cursor is closed; otherwise the dialog takes over
     * closing it.
     */
    public void onItemLongClick(long rowId, int position) {
        String uid = expenseAdapter.getUID(rowId);
        Cursor cursor = expenseAdapter.getExpense(uid);
        if (cursor != null) {
            if (expenseAdapter.isNotNew(uid)) {
                FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
                FarmUtils.closeCursor(cursor);
                return;
            }
            showDeleteDialog(uid, cursor);
        } else {
            FarmUtils.showWarningToast(activity.getString(R.string.nolonger_exists));
        }
    }

    private void showDeleteDialog(String uid, Cursor cursor) {
        // The activity, not the application context, is used because an AlertDialog needs a window
        // token.
        final Context context = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_new_delete_expense));
        builder.setMessage(context.getString(R.string.message_delete_expense));
        builder.setCancelable(true);
        // Cancel also runs when the Cancel button is pressed, since onCancelDelete calls
        // dialog.cancel, so that path closes the cursor too.
        builder.setOnCancelListener(dialogInterface -> FarmUtils.closeCursor(cursor));

        // The confirm path closes the cursor inside deleteExpense.
        builder.setPositiveButton(R.string.confirm_delete, (dialog, which) -> deleteExpense(uid, context, cursor, dialog, which));
        builder.setNegativeButton(R.string.cancel_add, ExpenseRecyclerAdapter::onCancelDelete);
        Dialog dialog = builder.create();
        // Styling waits for the show listener because AlertDialog creates its buttons only once it
        // is shown.
        dialog.setOnShowListener(dialogInterface -> styleDeleteDialog(context, dialogInterface));
        dialog.show();
    }

    /**
     * After the delete, a new cursor from fetchAllRecords is handed to changeCursor so the list
     * reflects the removal.
     */
    private void deleteExpense(String uid, Context context, Cursor cursor, DialogInterface dialog, int which) {
        expenseAdapter.deleteRecord(uid);
        FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));
        FarmUtils.closeCursor(cursor);
        changeCursor(expenseAdapter.fetchAllRecords());
    }

    private static void onCancelDelete(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Cancel gets the accent colour and confirm gets red, both with white text; only the cancel
     * button gets the 20-pixel side margins.
     */
    private static void styleDeleteDialog(Context context, DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button cancelBtn = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
        Button confirmBtn = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        cancelBtn.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        confirmBtn.setBackgroundColor(context.getResources().getColor(R.color.account_red));

        cancelBtn.setTextColor(context.getResources().getColor(R.color.bpWhite));
        confirmBtn.setTextColor(context.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(20, 0, 20, 0);
        cancelBtn.setLayoutParams(layoutParams);
    }

    /**
     * The fetched cursor only proves the record still exists; the editor receives just the uid
     * under "expenseUid".
     */
    private void openExpenseByUid(String uid) {
        Cursor cursor = expenseAdapter.getExpense(uid);
        if (cursor != null) {
            Intent intent = new Intent(activity, CreateExpenseActivity.class);
            // NEW_TASK lets the start succeed even when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("expenseUid", uid);
            activity.startActivity(intent);
            FarmUtils.closeCursor(cursor);
        } else {
            FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.nolonger_exists));
        }
    }

    /**
     * Does the same as openExpenseByUid after resolving the uid from the row id kept on the
     * holder.
     */
    public void openExpenseById(long rowId) {
        String uid = expenseAdapter.getUID(rowId);
        Cursor cursor = expenseAdapter.getExpense(uid);
        if (cursor != null) {
            Intent intent = new Intent(activity, CreateExpenseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("expenseUid", uid);
            activity.startActivity(intent);
            FarmUtils.closeCursor(cursor);
        } else {
            FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.nolonger_exists));
        }
    }

    /**
     * An inner class, so holders reach the adapter's activity and its open and delete methods
     * directly.
     */
    class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.primary_text) TextView source;
        @BindView(R.id.secondary_text) TextView date;
        @BindView(R.id.amount) TextView amount;
        @BindView(R.id.options_menu) ImageView optionsMenu;
        @BindView(R.id.account_color_strip) View colorStripView;
        long rowId;
        int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The bindings are optional, so requireNonNull makes a layout without options_menu
            // fail here at creation time.
            Objects.requireNonNull(optionsMenu).setOnClickListener(this::showOptionsMenu);
        }

        private void showOptionsMenu(View v) {
            PopupMenu popup = new PopupMenu(activity, v);
            // The holder itself handles the menu clicks, so they act on this holder's current
            // rowId.
            popup.setOnMenuItemClickListener(ItemViewHolder.this);
            popup.getMenuInflater().inflate(R.menu.expense_category_context_menu, popup.getMenu());
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Edit opens the editor by row id, while delete runs the same checks and confirmation
            // as onItemLongClick.
            switch (item.getItemId()) {
                case R.id.context_menu_edit_income:
                    openExpenseById(rowId);
                    return true;
                case R.id.context_menu_delete:
                    onItemLongClick(rowId, position);
                    return true;
                default:
                    return false;
            }
        }

    }
}
