/*
 * Shows stored reminders as cards in a cursor-driven RecyclerView: for each row it reads the uid,
 * loads the full reminder again through the shared ReminderAdapter and fills the card's thumbnail,
 * title, message, date and time and repeat text. The options icon on each card opens a popup whose
 * delete entry calls deleteReminder, which opens a confirmation dialog. Confirming deletes the
 * row, cancels its alarm through AlarmReceiver and swaps in a freshly fetched cursor. The activity
 * field must be set by the owner before any popup or dialog opens, since both use it as their
 * context.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import model.ReminderModel;
import recycler.CursorRecyclerAdapter;
import app.helper.FarmUtils;
import com.amulyakhare.textdrawable.TextDrawable;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.ReminderAdapter;
import com.zallevex.crop_manager.ui.reminders.utils.AlarmReceiver;

import java.util.Objects;

public class ReminderRecyclerAdapter extends CursorRecyclerAdapter<ReminderRecyclerAdapter.ItemViewHolder> {
    /**
     * Never assigned in this class; popups and the delete dialog use it as their context.
     */
    public ReminderListActivity activity;
    /**
     * Overwritten on every bind, so it holds the uid of the row bound most recently, not of a
     * selected card.
     */
    public String currentUid;
    ReminderAdapter reminderAdapter;
   /**
    * Used only to cancel a deleted reminder's alarm; it carries no state between calls.
    */
   AlarmReceiver alarmReceiver;

    public ReminderRecyclerAdapter(Cursor cursor) {
        super(cursor);
        reminderAdapter = ReminderAdapter.getInstance();
        alarmReceiver = new AlarmReceiver();

    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, Cursor cursor){
        // The cursor must have a "uid" column; getColumnIndexOrThrow throws
        // IllegalArgumentException if it does not.
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            currentUid = uid;
            // If the reminder cannot be loaded, the card is set to GONE instead of being removed,
            // so it keeps its position but takes no space.
            final Cursor cursor1 = reminderAdapter.getReminder(uid);
            if (cursor1 != null) {
                viewHolder.itemView.setVisibility(View.VISIBLE);
                ReminderModel rd = reminderAdapter.buildModelInstance(cursor1);
                // The lookup cursor is closed as soon as the model has been built; only the
                // model's values are used below.
                FarmUtils.closeCursor(cursor1);
                // A blank title gets "A"; otherwise the first character is uppercased, so "maize"
                // gives "M".
                String firstLetter = (FarmUtils.isBlank(rd.getTitle())) ? "A" : rd.getTitle().substring(0, 1).toUpperCase();
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(firstLetter, getItemColor());

                // The database id is kept on the holder for the popup's delete action, which
                // passes it on to cancelAlarm as the alarm's request code.
                viewHolder.reminderId = reminderAdapter.getID(uid);

                viewHolder.thumbnailImage.setImageDrawable(drawable);
                viewHolder.title.setText(rd.getTitle());
                viewHolder.message.setText(rd.getMessage());
                viewHolder.repeatInfo.setText(rd.getMessage());
                viewHolder.dateTime.setText(rd.getDate() + " " + rd.getTime());

                // Repeat is stored as the text "true" or "false"; with repeatNo "2" and repeatType
                // "Day" the card reads "Every 2 Day(s)", and any other value shows "No Repeat".
                if(rd.getRepeat().equals("true")){
                    viewHolder.repeatInfo.setText("Every "+ rd.getRepeatNo()+" "+rd.getRepeatType()+"(s)");
                }else{
                    viewHolder.repeatInfo.setText("No Repeat");
                }

            } else {

                viewHolder.itemView.setVisibility(View.GONE);
            }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_reminder, parent, false);
        return new ItemViewHolder(itemView);
    }




    private void showDeleteConfirmation(final String uid, final long reminderId) {

        final Context context = activity;
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.title_delete_reminder));
        alertDialogBuilder.setMessage(context.getString(R.string.message_delete_reminder));
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(
                R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            int id) {


                        // The row is deleted before cancelAlarm runs, because cancelAlarm counts
                        // the remaining rows to decide whether to disable BootReceiver.
                        reminderAdapter.deleteRecord(uid);
                        alarmReceiver.cancelAlarm(context, reminderId);
                        // Refetching newest first and swapping the cursor is what removes the
                        // deleted card from the list.
                        changeCursor(reminderAdapter.fetchAllRecords("created_at DESC"));
                        dialog.dismiss();

                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel_add,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // The dialog's buttons are only available once it is shown, so they are recolored in the
        // show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                ((AlertDialog) shownDialog).getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(activity, R.color.primary_dark_material_light));
                ((AlertDialog) shownDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(activity, R.color.primary_dark_material_light));
            }
        });


        // show alert
        alertDialog.show();
    }

    /**
     * Non-static inner class so that its listeners can reach activity and deleteReminder on the
     * enclosing adapter.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
            implements PopupMenu.OnMenuItemClickListener {
@BindView(R.id.title)
        TextView title;
        @BindView(R.id.repeat_info)
        TextView repeatInfo;
        @BindView(R.id.date_time)
        TextView dateTime;
        @BindView(R.id.message)
        TextView message;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;
        @BindView(R.id.thumbnail_image)
        ImageView thumbnailImage;
        long reminderId;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Fails fast if binding left the options icon unset.
            Objects.requireNonNull(optionsMenu).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(activity, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    Menu menu = popup.getMenu();
                    // Of this menu, only the delete item is handled; any other item returns false
                    // from onMenuItemClick.
                    inflater.inflate(R.menu.expense_list_item, menu);
                    popup.setOnMenuItemClickListener(ItemViewHolder.this);
                    popup.show();

                }

            });
        }

        @Override
        public boolean onMenuItemClick(MenuItem item){
            switch (item.getItemId()) {
                case R.id.delete:
                    deleteReminder(reminderId);
                    return true;
                default:
            }

            return false;
        }

    }




    /**
     * Maps the id back to a uid and opens the confirmation only if the reminder still loads; when
     * it does not, the tap does nothing.
     */
    public void deleteReminder(long reminderId) {
        final String uid = reminderAdapter.getUID(reminderId);
        final Cursor cursor = reminderAdapter.getReminder(uid);

        if (cursor != null) {
            showDeleteConfirmation(uid,reminderId);
            // The dialog does not block, so the check cursor is closed straight after the dialog
            // opens.
            FarmUtils.closeCursor(cursor);
        }
    }

    /**
     * Every thumbnail uses the same fixed color, whatever the row.
     */
    public int getItemColor() {
        return Color.parseColor("#FFAB00");

    }
}
