/*
 * Robolectric tests that drive the treatment form and the treatments list, then read the stored
 * rows back through TreatmentAdapter to check what each action saved. Two static helpers turn a
 * cursor into a TreatmentModel, one by uid and one by name filter, and each closes its cursor once
 * the model is built. The first test saves one treatment from a planting's intent and one from the
 * list's add button aimed at a field. The second seeds three treatments, walks the list's status,
 * type, due and search filters, and then edits and deletes rows through their view holders.
 */
package com.zallevex.crop_manager.activities;

import static com.zallevex.crop_manager.Records.*;
import static com.zallevex.crop_manager.Screens.*;
import static com.zallevex.crop_manager.activities.ActivitiesFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.helper.FarmUtils;
import model.FieldModel;
import model.Planting;
import sync.SyncStatus;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.ui.activities.ActivitiesActivity;
import com.zallevex.crop_manager.ui.activities.treatments.CreateTreatmentActivity;
import com.zallevex.crop_manager.ui.activities.treatments.TreatmentsListActivity;
import enums.TreatmentType;
import enums.YesNoOption;
import model.TreatmentModel;

/** The treatments list and form. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentsTest {

    /**
     * No moveToFirst is called, because the cursor getTreatment returns is read in place, as the
     * column checks in the data layer tests also do. The cursor is closed once the model has been
     * built.
     */
    static TreatmentModel treatment(String uid) {
        Cursor cursor = TreatmentAdapter.getInstance().getTreatment(uid);
        TreatmentModel treatment = TreatmentAdapter.getInstance().buildModelInstance(cursor);
        cursor.close();
        return treatment;
    }

    /**
     * The filter must match exactly one row, so a second treatment whose name also matches fails
     * the assertion before any model is built. Unlike getTreatment, this cursor has to be moved to
     * its first row.
     */
    static TreatmentModel byName(String name) {
        Cursor cursor = TreatmentAdapter.getInstance().fetchByFilter(name);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        TreatmentModel treatment = TreatmentAdapter.getInstance().buildModelInstance(cursor);
        cursor.close();
        return treatment;
    }

    @Test
    public void treatmentsAreRecordedForAPlantingAndForAField() {
        FieldModel north = field("North");
        FieldModel south = field("South");
        // The planting belongs to North, which is why North is expected as the treatment's field
        // once the form has saved.
        Planting planting = newPlanting(newVariety("Maize", "H614"), north, "2026-01-10", "PLANTED", SyncStatus.NOT_SYNCED.name());

        // From the planting's menu: the planting comes preselected and its field follows.
        Intent intent = new Intent().putExtra("plantingUid", planting.getUid());
        // setup() runs the activity to its resumed state. idle() then lets any posted work finish
        // before fields are typed into.
        CreateTreatmentActivity form = Robolectric.buildActivity(CreateTreatmentActivity.class, intent).setup().get();
        idle();
        type(form, R.id.name, "Top dressing");
        // The spinner position is the enum ordinal, so this only works while the spinner lists
        // TreatmentType values in declaration order.
        select(form, R.id.typeSpinner, TreatmentType.FERTILIZER.ordinal());
        type(form, R.id.productUsed, "CAN");
        type(form, R.id.amount, "50");
        type(form, R.id.date, "2026-02-01");
        // clickMenuItem reports whether the save item was handled. isFinishing shows that the
        // input passed validation and the form closed.
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_save));
        assertTrue(form.isFinishing());
        TreatmentModel forPlanting = byName("Top dressing");
        assertEquals("FERTILIZER", forPlanting.getType());
        assertEquals("CAN", forPlanting.getProductUsed());
        assertEquals(50f, forPlanting.getAmount(), 0.001);
        // The fixed date gives DONE, while the field treatment below, dated a few days ahead, is
        // expected to be PLANNED.
        assertEquals("DONE", forPlanting.getPlanStatus());
        assertEquals(YesNoOption.YES.name(), forPlanting.getSpecificToPlanting());
        assertEquals(planting.getUid(), forPlanting.getPlanting().getUid());
        assertEquals(north.getUid(), forPlanting.getField().getUid());

        // From the list's add button: for a field, on a future date, so it is planned.
        ActivitiesActivity hub = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        hub.findViewById(R.id.cardTreatments).performClick();
        // The card click only records the intent. The list is then built on its own, because
        // Robolectric does not launch started activities.
        assertEquals(TreatmentsListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        TreatmentsListActivity list = Robolectric.buildActivity(TreatmentsListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateTreatmentActivity.class.getName(), add.getComponent().getClassName());
        // Building from the recorded add intent gives the form exactly the extras that the list
        // put on it.
        CreateTreatmentActivity fieldForm = Robolectric.buildActivity(CreateTreatmentActivity.class, add).setup().get();
        idle();
        // Incomplete: no type and no target, so nothing is saved.
        type(fieldForm, R.id.name, "Spraying");
        type(fieldForm, R.id.date, TasksTest.inDays(4));
        shadowOf(fieldForm).clickMenuItem(R.id.menu_save);
        // A refused save leaves the form open, which is all that is checked here.
        assertFalse(fieldForm.isFinishing());
        select(fieldForm, R.id.typeSpinner, TreatmentType.HERBICIDE.ordinal());
        // Choosing NO for the planting target makes the field spinner the target. The field is
        // then picked by its label rather than by position.
        select(fieldForm, R.id.plantingSpecificSpinner, YesNoOption.NO.ordinal());
        selectLabel(fieldForm, R.id.fieldSpinner, "South");
        shadowOf(fieldForm).clickMenuItem(R.id.menu_save);
        assertTrue(fieldForm.isFinishing());
        TreatmentModel forField = byName("Spraying");
        assertEquals("PLANNED", forField.getPlanStatus());
        assertEquals(south.getUid(), forField.getField().getUid());
        // A field treatment has no planting, and its field is the one picked in the spinner.
        assertNull(forField.getPlanting());
    }

    @Test
    public void listFiltersEditsAndDeletes() {
        FieldModel field = field("North");
        // Each row holds a name, type, date, plan status and sync status. Only Spraying is planned
        // and in the future, and only Dusting is synced.
        String[][] rows = {{"Spraying", "HERBICIDE", TasksTest.inDays(3), "PLANNED", "NOT_SYNCED"},
                {"Dusting", "FUNGICIDE", "2021-01-05", "DONE", "SYNCED"},
                {"Feeding", "FERTILIZER", "2021-02-05", "DONE", "NOT_SYNCED"}};
        for (String[] row : rows) {
            TreatmentModel treatment = newTreatment(row[0], row[1], "P", row[2], field);
            treatment.setPlanStatus(row[3]);
            treatment.setSyncStatus(row[4]);
            add(treatment);
        }
        TreatmentsListActivity activity = Robolectric.buildActivity(TreatmentsListActivity.class).setup().get();
        // All three seeded rows are shown before any filter is applied.
        assertEquals(3, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.planned);
        assertEquals(1, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.done);
        // Choosing done after planned gives two rows rather than none, so the status items replace
        // one another instead of combining.
        assertEquals(2, rows(activity));
        // The type items are built from TreatmentType.
        android.view.MenuItem fungicide = null;
        // The type items are found by their title, so the test needs no resource id for them.
        android.view.SubMenu types = menu(activity).findItem(R.id.menu_group_type).getSubMenu();
        for (int i = 0; i < types.size(); i++) {
            if ("FUNGICIDE".equals(String.valueOf(types.getItem(i).getTitle()))) fungicide = types.getItem(i);
        }
        assertNotNull(fungicide);
        shadowOf(activity).clickMenuItem(fungicide.getItemId());
        // Only Dusting is a fungicide, and it is also DONE, so the done filter that is still
        // active does not remove it.
        assertEquals(1, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.all_types);
        shadowOf(activity).clickMenuItem(R.id.all_statuses);
        shadowOf(activity).clickMenuItem(R.id.due_7_days);
        // Once type and status are reset, only Spraying, three days ahead, falls within the next
        // seven days.
        assertEquals(1, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.group_by_all);
        SearchView search = (SearchView) menu(activity).findItem(R.id.menu_search).getActionView();
        // Passing false as the second argument sets the text without submitting it, so the list
        // follows the query-text listener. The one match is Feeding, which is not due within seven
        // days, so the due filter no longer restricts this search.
        search.setQuery("Feed", false);
        assertEquals(1, rows(activity));

        // A row opens its treatment in the form; an edit is saved over it.
        RecyclerView list = list(activity);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        TreatmentModel feeding = byName("Feeding");
        // The row passes its uid under "treatmentUid", and the edit form loads the record from
        // that extra.
        assertEquals(feeding.getUid(), edit.getStringExtra("treatmentUid"));
        CreateTreatmentActivity form = Robolectric.buildActivity(CreateTreatmentActivity.class, edit).setup().get();
        idle();
        assertEquals("Feeding", FarmUtils.getTrimmedText(form.findViewById(R.id.name)));
        type(form, R.id.productUsed, "Urea");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        assertTrue(form.isFinishing());
        assertEquals("Urea", treatment(feeding.getUid()).getProductUsed());
        // The product changes while the type stays the same, so the save updated the existing row
        // under the same uid.
        assertEquals("FERTILIZER", treatment(feeding.getUid()).getType());

        // Deleted after confirmation; the synced one is kept.
        ((PopupMenu.OnMenuItemClickListener) list.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        confirmLatestDialog();
        // getTreatment returns null once the row is gone, so the deleted row reads as null here.
        assertNull(TreatmentAdapter.getInstance().getTreatment(feeding.getUid()));
        search.setQuery("Dust", false);
        // The list is taken again and laid out, so that position 0 now holds the Dusting row.
        list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        ((PopupMenu.OnMenuItemClickListener) list.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        idle();
        // Of the three seeded rows only Feeding has gone, which leaves Spraying and the synced
        // Dusting.
        assertEquals(2, count(TreatmentAdapter.getInstance().fetchAllRecords()));
    }
}
