/*
 * Exercises the notes screens and the help screen under Robolectric. The list is built through an
 * ActivityController so it can be paused and resumed after the forms it started have saved. Note
 * forms are built from the intents the list starts, then filled and saved through their menu.
 * Results are checked both through the list adapter's item count and directly in TipAdapter
 * cursors, which count reads and closes. The help test walks the whole view tree and gathers its
 * text.
 */
package com.zallevex.crop_manager.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.TipAdapter;
import com.zallevex.crop_manager.ui.faqs.FaqsActivity;
import com.zallevex.crop_manager.ui.notes.CreateNoteActivity;
import com.zallevex.crop_manager.ui.notes.NoteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Notes: write a note from the list's button, open and edit it from its card, search, delete; and
 * the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private static CreateNoteActivity saveNote(Intent intent, String title, String message) {
        // A new form is built on every call, so one intent can create several notes; the activity
        // is returned so callers can check the title error or whether it finished.
        CreateNoteActivity activity = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.title)).setText(title);
        ((EditText) activity.findViewById(R.id.message)).setText(message);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        return activity;
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        // Closing the cursor right after its count is read keeps the repeated queries from leaving
        // cursors open.
        cursor.close();
        return n;
    }

    private static RecyclerView.ViewHolder firstCard(NoteListActivity list) {
        RecyclerView recycler = list.findViewById(R.id.name_recycler_view);
        // Robolectric lays out nothing here by itself; measuring and laying out within 720 by 1280
        // bounds makes the recycler bind its first holder, without which the lookup returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 720, 1280);
        return recycler.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void createEditSearchAndDeleteANote() {
        TipAdapter tips = TipAdapter.getInstance();
        ActivityController<NoteListActivity> controller = Robolectric.buildActivity(NoteListActivity.class).setup();
        NoteListActivity list = controller.get();
        // The table starts empty, which the exact counts below rely on.
        assertEquals(0, list.adapter.getItemCount());

        // The list's button opens the note form.
        list.findViewById(R.id.fab_new).performClick();
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), create.getComponent().getClassName());

        // A blank title is refused; a filled form is stored and closes the form.
        CreateNoteActivity form = saveNote(create, "", "no title");
        assertTrue(((EditText) form.findViewById(R.id.title)).getError() != null);
        // A title of only spaces is refused the same way as an empty one.
        form = saveNote(create, "   ", "spaces for a title");
        assertTrue(((EditText) form.findViewById(R.id.title)).getError() != null);
        // Neither refused form stored a row.
        assertEquals(0, count(tips.fetchAllRecords("created_at DESC")));
        form = saveNote(create, "Irrigation", "Check the drip lines in field 2");
        assertTrue(form.isFinishing());
        // The apostrophe in this title is what the quoted search later matches.
        saveNote(create, "Farmer's seeds", "Order maize seed");
        assertEquals(2, count(tips.fetchAllRecords("created_at DESC")));

        // Back on the list, a card opens the note for editing with its uid.
        controller.pause().resume();
        // The count of two is read after the pause and resume.
        assertEquals(2, list.adapter.getItemCount());
        RecyclerView.ViewHolder card = firstCard(list);
        String title = ((TextView) card.itemView.findViewById(R.id.title)).getText().toString();
        card.itemView.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The card passes the note's uid in the "noteUid" extra; looking it up confirms that it
        // points at the clicked card's note.
        String uid = edit.getStringExtra("noteUid");
        assertNotNull(uid);
        Cursor tip = tips.getTip(uid);
        assertEquals(title, tips.buildModelInstance(tip).getTitle());
        tip.close();

        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, edit).setup().get();
        assertEquals(title, ((EditText) editor.findViewById(R.id.title)).getText().toString());
        ((EditText) editor.findViewById(R.id.message)).setText("Changed text");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        tip = tips.getTip(uid);
        assertEquals("Changed text", tips.buildModelInstance(tip).getMessage());
        // The title is unchanged, so saving an edit keeps the fields that were not touched.
        assertEquals(title, tips.buildModelInstance(tip).getTitle());
        tip.close();
        // Still two rows: saving from the edit intent updated the note instead of inserting a new
        // one.
        assertEquals(2, count(tips.fetchAllRecords("created_at DESC")));

        // Turned while open, the form still edits that note instead of adding a copy.
        ActivityController<CreateNoteActivity> turned = Robolectric.buildActivity(CreateNoteActivity.class, edit).setup();
        // recreate destroys and rebuilds the activity the way a rotation does.
        turned.recreate();
        ((EditText) turned.get().findViewById(R.id.message)).setText("Changed again");
        shadowOf(turned.get()).clickMenuItem(R.id.menu_save);
        tip = tips.getTip(uid);
        assertEquals("Changed again", tips.buildModelInstance(tip).getMessage());
        tip.close();
        assertEquals(2, count(tips.fetchAllRecords("created_at DESC")));

        // Search matches title or text, a quote included; clearing shows all.
        list.onQueryTextChange("changed");
        assertEquals(1, list.adapter.getItemCount());
        list.onQueryTextChange(title);
        assertEquals(1, list.adapter.getItemCount());
        // Lower-case "farmer's" finds "Farmer's seeds", so an apostrophe in the query does not
        // break the filter.
        list.onQueryTextChange("farmer's");
        assertEquals(1, list.adapter.getItemCount());
        list.onQueryTextChange("");
        assertEquals(2, list.adapter.getItemCount());

        // The card's menu deletes the note once the dialog is confirmed.
        card = firstCard(list);
        String deletedTitle = ((TextView) card.itemView.findViewById(R.id.title)).getText().toString();
        ((PopupMenu.OnMenuItemClickListener) card).onMenuItemClick(new RoboMenuItem(R.id.delete));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that follows the confirmation before the counts are read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(tips.fetchAllRecords("created_at DESC")));
        assertEquals(1, list.adapter.getItemCount());
        // A filter on the deleted title finds no rows left.
        assertEquals(0, count(tips.fetchNotesFilter(deletedTitle)));
    }

    @Test
    public void helpScreenShowsQuestionsAndAnswers() {
        FaqsActivity activity = Robolectric.buildActivity(FaqsActivity.class).setup().get();
        String notesQuestion = activity.getString(R.string.faq_q_notes);
        StringBuilder shown = new StringBuilder();
        // Every TextView under the decor view counts, nested ones included.
        collectText(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString().contains(notesQuestion));
        assertTrue(shown.toString().contains(activity.getString(R.string.faq_a_notes)));
        // The toolbar's home button finishes the help screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private static void collectText(android.view.View view, StringBuilder out) {
        // Subclasses such as EditText and Button are TextViews as well, so their text is gathered
        // too.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }
}
