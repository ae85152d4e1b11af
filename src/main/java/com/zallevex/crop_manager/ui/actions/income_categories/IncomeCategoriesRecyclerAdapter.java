/*
 * Binds the income category rows of a cursor-backed RecyclerView and handles each row's options
 * menu for editing and deleting categories. For each row, onBindViewHolder reads the row's uid and
 * looks the category up again through the shared IncomeCategoryAdapter. It then either shows the
 * name and stores the numeric id in the holder, or hides the row. The popup menu's edit and delete
 * items pass that id to requestEdit or requestDelete, which turn it back into a uid, check that
 * the category still exists and open an AlertDialog that updates or deletes the record. The
 * activity field must be set before any menu or dialog opens, because it supplies the Context and
 * is refreshed after changes.
 */
package com.zallevex.crop_manager.ui.actions.income_categories;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;

import recycler.CursorRecyclerAdapter;

import model.IncomeCategory;

import app.helper.FarmUtils;

public class IncomeCategoriesRecyclerAdapter extends CursorRecyclerAdapter<IncomeCategoriesRecyclerAdapter.ItemViewHolder> {

    /**
     * Singleton shared with the list activity; category lookups, id/uid conversions, updates and
     * deletes in this class go through it.
     */
    IncomeCategoryAdapter categoryAdapter = IncomeCategoryAdapter.getInstance();
    /**
     * Set by IncomeCategoryListActivity.onResume right after construction. It is the Context for
     * popup menus and dialogs and is refreshed after an edit or delete, so it must be non-null
     * before a row's menu button is tapped.
     */
    public IncomeCategoryListActivity activity;

    public IncomeCategoriesRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final Cursor cursor) {
        // The list cursor only supplies the uid. The category is fetched again by uid, and rows
        // for which getIncomeCategory returns null are collapsed with GONE instead of bound.
        String UID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        Cursor categoryCursor = categoryAdapter.getIncomeCategory(UID);
        if (categoryCursor != null) {

            //get category at this position in the cursor
            final IncomeCategory category1 = categoryAdapter.buildModelInstance(categoryCursor);

            //remember the id for the context menu actions
            holder.categoryId = categoryAdapter.getID(UID);
            // Holders are recycled, so a holder that was hidden for an earlier row must be made
            // visible again here.
            holder.itemView.setVisibility(View.VISIBLE);

            holder.name.setText(category1.getName());

            // The click handler does nothing; only the options menu button carries actions.
            holder.itemView.setOnClickListener(IncomeCategoriesRecyclerAdapter::onItemClick);

        } else {
            holder.itemView.setVisibility(View.GONE);
        }

        // Reached on both branches, so the lookup cursor is released whether the row was bound or
        // hidden.
        FarmUtils.closeCursor(categoryCursor);

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself. The
        // layout must contain primary_text, secondary_text and options_menu, or the binding in
        // ItemViewHolder throws.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_expense_category, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Converts the holder's numeric id back to a uid and opens the edit dialog only if a cursor
     * comes back for it; otherwise it shows a warning toast. This existence-check cursor is closed
     * here, separately from the one that showEditDialog opens.
     */
    public void requestEdit(long catId) {
        String uid = categoryAdapter.getUID(catId);

        //check if exists
        Cursor cursor = categoryAdapter.getIncomeCategory(uid);
        if (cursor == null) {
            FarmUtils.showWarningToast(activity.getString(R.string.nolonger_exists));
        } else {
            showEditDialog(uid);
        }
        FarmUtils.closeCursor(cursor);


    }

    /**
     * Runs three checks before asking for confirmation: the category must still return a cursor,
     * isNotNew must be false for it, and IncomeAdapter must report no not-new records for it.
     * Failing any one shows a warning toast and stops. For example, an existing category with one
     * not-new income record gets the deleted_not_allowed_some_records toast and no dialog.
     */
    public void requestDelete(long catId) {
        String uid = categoryAdapter.getUID(catId);

        //check if exists
        Cursor cursor = categoryAdapter.getIncomeCategory(uid);
        if (cursor == null) {
            FarmUtils.showWarningToast(activity.getString(R.string.nolonger_exists));
        } else {
            //attempting to delete not new
            if (categoryAdapter.isNotNew(uid)) {
                FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
            } else {
                //check if any records not new for this category
                boolean someNotNew = IncomeAdapter.getInstance().someRecordsNotNewForCategory(uid);
                //if any not valid, do not allow delete
                if (someNotNew) {
                    FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed_some_records));
                } else {
                    showDeleteDialog(uid);
                }
            }
        }
        FarmUtils.closeCursor(cursor);
    }

    /**
     * Holds one row's views and the category id set during binding. It is non-static so its menu
     * handler can call the adapter's requestEdit and requestDelete and read activity.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.primary_text)
        TextView name;
        @BindView(R.id.secondary_text)
        TextView itemsCount;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;


        /**
         * Set on each bind of a visible row and read when a menu item is clicked.
         */
        long categoryId;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Fills name, itemsCount and optionsMenu through the generated binding class; this
            // must run before optionsMenu is used on the next line.
            ButterKnife.bind(this, itemView);
            optionsMenu.setOnClickListener(this::showOptionsMenu);
        }

        private void showOptionsMenu(View view) {
            // The adapter's activity field must be set before the menu button is tapped, since it
            // is the popup's Context.
            Context ctx = activity;
            PopupMenu popupMenu = new PopupMenu(ctx, view);
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.expense_category_context_menu, popupMenu.getMenu());
            popupMenu.show();
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Returns true to mark the edit and delete items as handled; any other item id returns
            // false, meaning not handled.
            switch (item.getItemId()) {
                case R.id.context_menu_edit_income:
                    //edit the item
                    requestEdit(categoryId);
                    return true;
                case R.id.context_menu_delete:
                    //delete the item
                    requestDelete(categoryId);
                    return true;
                default:
                    return false;
            }
        }


    }


    //----------START = EDIT INCOME CATEGORY----------
    private void showEditDialog(final String UID) {
        // Supplies the starting name. updateCategory closes it on every save path, and cancelling
        // the dialog closes it too.
        final Cursor cursor = categoryAdapter.getIncomeCategory(UID);

        final Activity act = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        LinearLayout dialogLayout = new LinearLayout(act);
        dialogLayout.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation
        final LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, 30 on each side of the name field.
        fieldParams.setMargins(30, 30, 30, 30);


        //name field
        final EditText nameEditText = new EditText(act);
        nameEditText.setLayoutParams(fieldParams);
        nameEditText.setHint("Enter name ...");
        // Reads the name column without moving the cursor, so the cursor returned by
        // getIncomeCategory must already be on the category's row.
        nameEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));

        dialogLayout.addView(nameEditText);
        builder.setView(dialogLayout);

        builder.setTitle(act.getString(R.string.category_name));
        builder.setCancelable(true);
        // The text is read only when Save is pressed, so whatever the user typed by then is what
        // updateCategory saves.
        builder.setPositiveButton(R.string.save,
                (dialogInterface, i) -> updateCategory(UID, act, nameEditText, cursor, dialogInterface, i));

        // cancelEdit calls cancel rather than dismiss so the OnCancelListener set below runs and
        // closes the cursor. With setCancelable(true), back presses and outside taps also go
        // through that listener.
        builder.setNegativeButton(R.string.cancel_add,
                IncomeCategoriesRecyclerAdapter::cancelEdit);

        AlertDialog dialog = builder.create();

        // Buttons are styled in the show listener because AlertDialog.getButton returns null until
        // the dialog has been created on show.
        dialog.setOnShowListener(this::styleEditButtons);
        dialog.setOnCancelListener(d -> FarmUtils.closeCursor(cursor));

        dialog.show();
    }

    /**
     * Refuses the edit when the category is synced and the edit-records permission is missing;
     * otherwise it saves a non-blank name. Each branch closes the cursor opened by showEditDialog.
     * After a save, activity.onResume builds a new adapter so the new name appears.
     */
    private void updateCategory(String UID, Activity act, EditText nameEditText, Cursor cursor, DialogInterface dialogInterface, int i) {

        if (categoryAdapter.isSynced(UID) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
            FarmUtils.showWarningToast(act.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
            FarmUtils.closeCursor(cursor);
        } else {
            String name = nameEditText.getText().toString();
            if (FarmUtils.isBlank(name)) {
                FarmUtils.showWarningToast("No name given. Category not updated!");
                FarmUtils.closeCursor(cursor);
                dialogInterface.dismiss();
            } else {
                ContentValues values = new ContentValues();
                // Only the name key is put into the values passed to updateRecord.
                values.put("name", name);
                categoryAdapter.updateRecord(UID, values);
                FarmUtils.showSuccessToast(act.getString(R.string.title_updated));
                FarmUtils.closeCursor(cursor);
                dialogInterface.dismiss();

                //update the list
                activity.onResume();
            }
        }

    }


    private static void cancelEdit(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Colours Cancel with theme_accent and Save with theme_primary, both with white text, and
     * gives only the negative button 20-pixel side margins.
     */
    private void styleEditButtons(DialogInterface dialog) {
        Context ctx = activity;

        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setBackgroundColor(ctx.getResources().getColor(R.color.theme_accent));
        button.setTextColor(ctx.getResources().getColor(R.color.bpWhite));

        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(ctx.getResources().getColor(R.color.theme_primary));
        positiveButton.setTextColor(ctx.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        button.setLayoutParams(layoutParams);
    }

    //----------END = EDIT INCOME CATEGORY----------


    //----------START - DELETE INCOME CATEGORY
    private void showDeleteDialog(final String UID) {

        final Context ctx = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.title_new_delete_income_category));
        builder.setMessage(ctx.getString(R.string.message_delete_income_category));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm_delete_income,
                (dialogInterface, i) -> deleteCategory(UID, ctx, dialogInterface, i));

        builder.setNegativeButton(R.string.cancel_delete_income,
                IncomeCategoriesRecyclerAdapter::cancelDelete);

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(this::styleDeleteButtons);

        dialog.show();

    }

    /**
     * Deletes by uid with no checks of its own; requestDelete ran them before this dialog opened.
     * recreate rebuilds the activity so the removed row disappears, and cancel then closes the
     * dialog.
     */
    private void deleteCategory(String UID, Context ctx, DialogInterface dialogInterface, int i) {

        categoryAdapter.deleteRecord(UID);
        FarmUtils.showSuccessToast(ctx.getString(R.string.title_deleted));

        //refresh the activity
        activity.recreate();

        dialogInterface.cancel();
    }

    private static void cancelDelete(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Same layout as styleEditButtons, except that the confirm button uses account_red.
     */
    private void styleDeleteButtons(DialogInterface dialog) {
        Context ctx = this.activity;

        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setBackgroundColor(ctx.getResources().getColor(R.color.theme_accent));
        button.setTextColor(ctx.getResources().getColor(R.color.bpWhite));

        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(ctx.getResources().getColor(R.color.account_red));
        positiveButton.setTextColor(ctx.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        button.setLayoutParams(layoutParams);
    }
    //----------END - DELETE INCOME CATEGORY------------------


    //----------START - VIEW INCOME CATEGORY------------------

    // clicks on a category row are not handled
    private static void onItemClick(View view) {
    }
    //----------END - VIEW INCOME CATEGORY------------------

}
