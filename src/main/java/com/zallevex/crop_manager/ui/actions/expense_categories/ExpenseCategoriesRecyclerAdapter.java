/*
 * Shows expense categories from a database cursor as list rows and drives the edit and delete
 * flows opened from each row's options menu. onBindViewHolder reads the uid from the list cursor,
 * reloads the category through the ExpenseCategoryAdapter instance and stores its numeric id in
 * the holder. The popup menu passes that id to editCategory or confirmAndDelete, which map it back
 * to a uid, check that the record still exists and open an AlertDialog. The activity field must be
 * set before any menu or dialog is shown, because every dialog, resource lookup and refresh goes
 * through it.
 */
package com.zallevex.crop_manager.ui.actions.expense_categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;

import java.util.Objects;

import recycler.CursorRecyclerAdapter;

import model.ExpenseCategoryModel;

import app.helper.FarmUtils;

public class ExpenseCategoriesRecyclerAdapter extends CursorRecyclerAdapter<ExpenseCategoriesRecyclerAdapter.ItemViewHolder> {
    /**
     * Obtained from getInstance, as the hosting activity does, so both read and write categories
     * through the same adapter object.
     */
    ExpenseCategoryAdapter categoryAdapter = ExpenseCategoryAdapter.getInstance();
    /**
     * Host activity, assigned by the activity right after it constructs this adapter. It stays
     * null until then, and the dialogs, strings, colors and refreshes all need it.
     */
    public ExpenseCategoryListActivity activity;

    public ExpenseCategoriesRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    /**
     * Asks before deleting. Only the positive button reaches deleteCategory; the negative button,
     * or a tap outside since the dialog is cancelable, just closes it.
     */
    private void showDeleteConfirmation(String categoryUID) {
        AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(activity);
        deleteConfirmation.setTitle(activity.getString(R.string.title_new_delete_expense_category));
        deleteConfirmation.setMessage(activity.getString(R.string.message_delete_expense_category));
        deleteConfirmation.setCancelable(true);
        deleteConfirmation.setPositiveButton(
                R.string.confirm_delete_income,
                (dialog, id) -> deleteCategory(categoryUID, activity, dialog, id));
        deleteConfirmation.setNegativeButton(
                R.string.cancel_delete_income,
                (dialog, id) -> cancelDeleteDialog(dialog, id)
        );
        Dialog dialog = deleteConfirmation.create();
        // Styling waits for the show listener because an AlertDialog hands out its buttons through
        // getButton only once it has been shown.
        dialog.setOnShowListener(dialogInterface -> styleDeleteDialog(dialogInterface));
        dialog.show();
    }

    /**
     * Removes the record by uid, then recreates the activity so that its onResume reloads the list
     * from the database. The dialog is cancelled last.
     */
    private void deleteCategory(String categoryUID, Context context, DialogInterface dialog_confirm, int id) {
        categoryAdapter.deleteRecord(categoryUID);
        FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));
        activity.recreate();
        dialog_confirm.cancel();
    }

    private static void cancelDeleteDialog(DialogInterface dialog_confirm, int id) {
        dialog_confirm.cancel();
    }

    /**
     * Colors the cancel button with the accent color and the delete button red, both with white
     * text. Only the cancel button gets wrap-content size and 20 pixel side margins.
     */
    private void styleDeleteDialog(DialogInterface dialogInterface) {
        AlertDialog d = (AlertDialog) dialogInterface;
        Button cancelDeleteButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelDeleteButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_accent));
        cancelDeleteButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

        Button deleteButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        deleteButton.setBackgroundColor(activity.getResources().getColor(R.color.account_red));
        deleteButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams buttonLayoutParameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonLayoutParameters.setMargins(20, 0, 20, 0);
        cancelDeleteButton.setLayoutParams(buttonLayoutParameters);
    }

    private static void onItemClick(View v) {
    }

    /**
     * Saves the edited name. A synced record needs the edit-records permission; without it only a
     * warning naming the permission is shown and nothing is written. A blank name also leaves the
     * record unchanged. Otherwise only the name column is updated, the cursor is closed and the
     * dialog dismissed.
     */
    private void updateCategory(String categoryUID, Activity context, EditText _category_name, Cursor cursor, DialogInterface dialog_edit, int id) {

        if (categoryAdapter.isSynced(categoryUID) && !(WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel))) {
            FarmUtils.showWarningToast(context.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
        } else {
            String category_name = _category_name.getText().toString();
            if (FarmUtils.isBlank(category_name)) {
                FarmUtils.showWarningToast("No name given. Category not updated!");
                FarmUtils.closeCursor(cursor);
                dialog_edit.dismiss();
            } else {
                ContentValues updateValues = new ContentValues();
                updateValues.put("name", category_name);

                categoryAdapter.updateRecord(categoryUID, updateValues);
                FarmUtils.showSuccessToast(context.getString(R.string.title_updated));
                FarmUtils.closeCursor(cursor);
                dialog_edit.dismiss();
                // Calling onResume directly rebuilds the activity's adapter from a fresh cursor,
                // so the renamed row appears.
                activity.onResume();
            }
        }
    }

    private static void cancelEditDialog(DialogInterface dialog_edit, int id) {
        dialog_edit.cancel();
    }

    /**
     * Same styling as the delete dialog, except that the confirm button uses the primary theme
     * color instead of red.
     */
    private void styleEditDialog(DialogInterface dialogInterface) {
        AlertDialog d = (AlertDialog) dialogInterface;
        Button cancelAddButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelAddButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_accent));
        cancelAddButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

        Button confirmAddButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmAddButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        confirmAddButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams buttonLayoutParameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonLayoutParameters.setMargins(20, 0, 20, 0);
        cancelAddButton.setLayoutParams(buttonLayoutParameters);
    }

    /**
     * Builds the edit dialog in code: a vertical layout holding one text field prefilled with the
     * category's current name. The cursor opened here stays open while the dialog is visible.
     */
    private void showEditDialog(String categoryUID) {

        Cursor cursor = categoryAdapter.getExpenseCategory(categoryUID);
        Activity context = activity;

        AlertDialog.Builder editDialog = new AlertDialog.Builder(context);
        LinearLayout editDialogView = new LinearLayout(context);
        editDialogView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textViewLayoutParams.setMargins(30, 30, 30, 30);

        final EditText _category_name = new EditText(context);
        _category_name.setLayoutParams(textViewLayoutParams);
        _category_name.setHint("Enter name ...");
        // Reads the name column from the cursor's current row; getColumnIndexOrThrow throws if the
        // column is missing.
        String category_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        _category_name.setText(category_name);
        editDialogView.addView(_category_name);

        editDialog.setView(editDialogView);
        editDialog.setTitle(context.getString(R.string.category_name));
        editDialog.setCancelable(true);
        editDialog.setPositiveButton(
                R.string.save,
                (dialog, id) -> updateCategory(categoryUID, context, _category_name, cursor, dialog, id));
        editDialog.setNegativeButton(
                R.string.cancel_add,
                (dialog, id) -> cancelEditDialog(dialog, id)
        );

        AlertDialog dialog = editDialog.create();
        // A dismiss listener runs however the dialog ends, including cancel and back, so the
        // cursor is closed on every path.
        dialog.setOnDismissListener(dialogInterface -> FarmUtils.closeCursor(cursor));
        dialog.setOnShowListener(dialogInterface -> styleEditDialog(dialogInterface));
        dialog.show();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        // The list cursor only supplies the uid; the row's content comes from a fresh lookup of
        // the stored record.
        String categoryUID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

        // A null lookup hides the row with GONE. In either case the lookup cursor is passed to
        // closeCursor below, which receives null when the row was hidden.
        Cursor c = categoryAdapter.getExpenseCategory(categoryUID);
        if (c != null) {
            ExpenseCategoryModel category = categoryAdapter.buildModelInstance(c);
            // This numeric id is what the popup menu later hands to editCategory and
            // confirmAndDelete.
            holder.categoryId = categoryAdapter.getID(categoryUID);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.name.setText(category.getName());
            holder.itemView.setOnClickListener(
                    ExpenseCategoriesRecyclerAdapter::onItemClick
            );
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
        FarmUtils.closeCursor(c);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so the card gets the parent's layout params, but with
        // attachToRoot false, because RecyclerView adds the row view itself.
        return new ItemViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_expense_category, parent, false)
        );
    }

    /**
     * Maps the row id back to a uid and checks that the category still exists before opening the
     * edit dialog. This cursor only serves as a probe and is closed here; showEditDialog opens its
     * own.
     */
    public void editCategory(long categoryId) {
        String categoryUID = categoryAdapter.getUID(categoryId);
        Cursor c = categoryAdapter.getExpenseCategory(categoryUID);
        if (c == null) {
            FarmUtils.showWarningToast(activity.getString(R.string.nolonger_exists));
        } else {
            showEditDialog(categoryUID);
        }
        FarmUtils.closeCursor(c);
    }


    /**
     * Deletion passes three checks in order: the record must still exist, isNotNew must be false,
     * and no expense of this category may be non-new. Only then is the confirmation shown. For
     * example, a new category with one expense that is no longer new gets the some-records warning
     * and no dialog.
     */
    public void confirmAndDelete(long categoryId) {
        String categoryUID = categoryAdapter.getUID(categoryId);
        Cursor c = categoryAdapter.getExpenseCategory(categoryUID);
        if (c == null) {
            FarmUtils.showWarningToast(activity.getString(R.string.nolonger_exists));
        } else {
            if (categoryAdapter.isNotNew(categoryUID)) {
                FarmUtils.showWarningToast(
                        WalletApplication.getAppContext().getString(R.string.deleted_not_allowed)
                );
            } else {
                if (ExpenseAdapter.getInstance().someRecordsNotNewForCategory(categoryUID)) {
                    FarmUtils.showWarningToast(
                            WalletApplication.getAppContext().getString(R.string.deleted_not_allowed_some_records)
                    );
                } else {
                    showDeleteConfirmation(categoryUID);
                }
            }
        }
        FarmUtils.closeCursor(c);
    }

    /**
     * Holds one row's views and its category id, and routes the popup menu choices to the outer
     * adapter's methods.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
            implements PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.primary_text)
        TextView name;

        @BindView(R.id.secondary_text)
        TextView itemsCount;

        @BindView(R.id.options_menu)
        ImageView optionsMenu;


        /**
         * Stays 0 until onBindViewHolder sets it.
         */
        long categoryId;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Binding must come first: optionsMenu is null until ButterKnife fills it, and
            // requireNonNull would throw.
            ButterKnife.bind(this, itemView);

            Objects.requireNonNull(optionsMenu)
                    .setOnClickListener(this::showOptionsMenu);
        }

        private void showOptionsMenu(View v) {
            // requireNonNull makes a missing activity fail here with a NullPointerException,
            // before a PopupMenu is built.
            Context context = Objects.requireNonNull(activity);
            PopupMenu popup = new PopupMenu(context, v);
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.expense_category_context_menu, popup.getMenu());
            popup.show();
        }

        /**
         * Returns true for the two handled items, so the click counts as consumed; any other item
         * returns false.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.context_menu_edit_income:
                    editCategory(categoryId);
                    return true;
                case R.id.context_menu_delete:
                    confirmAndDelete(categoryId);
                    return true;
            }
            return false;
        }
    }
}
