/*
 * Binds rows of a notes cursor to cards and wires each card's clicks. onBindViewHolder copies the
 * row's uid into the holder, and both the card click and the popup's delete item read that field
 * when clicked, so a recycled holder acts on the row it currently shows. A delete goes through
 * confirmDelete, which removes the record via TipAdapter and swaps in a freshly fetched cursor
 * sorted newest first. clickListener must be set to the hosting activity before a card is clicked,
 * since it is the context for intents, popups and dialogs.
 */
package com.zallevex.crop_manager.ui.notes;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.TipAdapter;

import recycler.CursorRecyclerAdapter;

/**
 * Note cards of NoteListActivity: title, message and date. A card opens CreateNoteActivity with
 * the note's uid ("noteUid"); its menu deletes the note after a confirmation.
 */
public class NotesRecyclerAdapter extends CursorRecyclerAdapter<NotesRecyclerAdapter.NoteViewHolder> {

    /** The list screen; it starts the edit screen and hosts the menus and dialogs. */
    public NoteListActivity clickListener;

    /**
     * The cursor must carry the columns uid, title, message and date, or binding throws
     * IllegalArgumentException from getColumnIndexOrThrow.
     */
    public NotesRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_note, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, Cursor cursor) {
        // Kept so the click lambdas built in the holder's constructor can find the note this card
        // shows.
        holder.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        holder.message.setText(cursor.getString(cursor.getColumnIndexOrThrow("message")));
        holder.date.setText(cursor.getString(cursor.getColumnIndexOrThrow("date")));
    }

    private void confirmDelete(String uid) {
        // The activity is the dialog's context, so clickListener must be set by this point.
        new AlertDialog.Builder(clickListener)
                .setTitle(R.string.title_delete_note)
                .setMessage(R.string.message_delete_note)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    TipAdapter tipAdapter = TipAdapter.getInstance();
                    tipAdapter.deleteRecord(uid);
                    // The old cursor still holds the deleted row, so the list is refetched and
                    // swapped in.
                    changeCursor(tipAdapter.fetchAllRecords("created_at DESC"));
                })
                .setNegativeButton(R.string.cancel_add, (dialog, which) -> dialog.cancel())
                .show();
    }

    class NoteViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        final TextView title;
        final TextView message;
        final TextView date;
        final ImageView optionsMenu;
        /**
         * Rewritten on every bind; null before the first bind.
         */
        String uid;

        NoteViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            message = view.findViewById(R.id.message);
            date = view.findViewById(R.id.date);
            optionsMenu = view.findViewById(R.id.options_menu);

            // uid is read at click time, not when the listener is made, so it follows rebinding.
            view.setOnClickListener(v -> {
                Intent intent = new Intent(clickListener, CreateNoteActivity.class);
                intent.putExtra("noteUid", uid);
                clickListener.startActivity(intent);
            });
            optionsMenu.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(clickListener, v);
                // The menu resource is shared with the expense list; only its delete item is
                // handled below.
                popup.getMenuInflater().inflate(R.menu.expense_list_item, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
            });
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                confirmDelete(uid);
                return true;
            }
            // Any other item is reported as not handled.
            return false;
        }
    }
}
