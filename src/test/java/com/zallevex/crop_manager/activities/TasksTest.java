/*
 * Robolectric tests for planning tasks, marking them done, and the tasks list. Tasks are created
 * either through the form, started with a planting's uid, or seeded with Records.newTask, and are
 * read back through TaskAdapter. The first test saves a planned task tied to a planting, then
 * marks it done from the list's confirmation dialog. The second seeds a near planned task and an
 * old synced done one to check the status and due filters, quoted search, the refusal to delete a
 * synced task, and the PDF export.
 */
package com.zallevex.crop_manager.activities;

import static com.zallevex.crop_manager.Records.*;
import static com.zallevex.crop_manager.Screens.*;
import static com.zallevex.crop_manager.activities.ActivitiesFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.Downloads;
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
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.ui.activities.ActivitiesActivity;
import com.zallevex.crop_manager.ui.activities.others.CreateTaskActivity;
import com.zallevex.crop_manager.ui.activities.others.TasksListActivity;
import enums.PlanStatus;
import enums.YesNoOption;
import model.TaskModel;

/** Planning tasks, marking them done, and the tasks list. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Asserts exactly one task row exists before building it, so callers must have saved a single
     * task.
     */
    static TaskModel onlyTask() {
        Cursor cursor = TaskAdapter.getInstance().fetchAllRecords();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        TaskModel task = TaskAdapter.getInstance().buildModelInstance(cursor);
        cursor.close();
        return task;
    }

    /**
     * Shifts the current date by whole days and formats it as an ISO date, for example inDays(5)
     * is five days from today; this keeps due dates relative to the run.
     */
    static String inDays(int days) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DATE, days);
        return FarmUtils.formatIsoDate(calendar.getTime());
    }

    @Test
    public void taskIsPlannedForAPlantingAndMarkedDone() {
        FieldModel field = field("North");
        // The planting gives the task both its planting and, through it, its field.
        Planting planting = newPlanting(newVariety("Maize", "H614"), field, "2026-01-10", "PLANTED", SyncStatus.NOT_SYNCED.name());

        ActivitiesActivity hub = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        hub.findViewById(R.id.cardOthers).performClick();
        // The others card on the hub leads to the tasks list.
        assertEquals(TasksListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // Only the planting's uid is passed; the test expects the task's field to be filled from
        // that planting.
        Intent intent = new Intent().putExtra("plantingUid", planting.getUid());
        CreateTaskActivity form = Robolectric.buildActivity(CreateTaskActivity.class, intent).setup().get();
        idle();
        type(form, R.id.name, "Weeding");
        type(form, R.id.date, inDays(5));
        // The spinner position is the PlanStatus ordinal, which assumes the spinner lists the enum
        // in declaration order.
        select(form, R.id.planSpinner, PlanStatus.PLANNED.ordinal());
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_save));
        assertTrue(form.isFinishing());
        TaskModel task = onlyTask();
        assertEquals("Weeding", task.getName());
        assertEquals("PLANNED", task.getPlanStatus());
        // A task started from a planting is stored as specific to it, as YesNoOption.YES by name.
        assertEquals(YesNoOption.YES.name(), task.getSpecificToPlanting());
        assertEquals(planting.getUid(), task.getPlanting().getUid());
        assertEquals(field.getUid(), task.getField().getUid());

        // Marked done from the list: the dialog saves the date and notes with status DONE.
        TasksListActivity list = Robolectric.buildActivity(TasksListActivity.class).setup().get();
        // Shows every status so the planned task is listed whatever the list's default filter is.
        shadowOf(list).clickMenuItem(R.id.all_statuses);
        RecyclerView rows = list(list);
        assertEquals(1, rows.getAdapter().getItemCount());
        ((PopupMenu.OnMenuItemClickListener) rows.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_mark_as_done));
        // Confirming the dialog saves the task's new state; the stored status becomes DONE.
        confirmLatestDialog();
        assertEquals("DONE", onlyTask().getPlanStatus());
    }

    @Test
    public void listFiltersByStatusAndPeriodSearchesAndKeepsSyncedTasks() throws Exception {
        FieldModel field = field("North");
        // Each row holds name, due date, plan status and sync status; the second name carries a
        // quote for the search below.
        for (Object[] row : new Object[][]{{"Weeding", inDays(3), "PLANNED", SyncStatus.NOT_SYNCED}, {"Pruning at O'Brien's", "2021-01-05", "DONE", SyncStatus.SYNCED}}) {
            TaskModel task = newTask((String) row[0], (String) row[1], field);
            task.setPlanStatus((String) row[2]);
            task.setSyncStatus(((SyncStatus) row[3]).name());
            // Status and sync status are set before add(), so the stored rows already carry them.
            add(task);
        }
        TasksListActivity activity = Robolectric.buildActivity(TasksListActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.group_by_all);
        shadowOf(activity).clickMenuItem(R.id.all_statuses);
        // All time and all statuses show both tasks.
        assertEquals(2, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.planned);
        assertEquals(1, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.done);
        // Each status filter matches one of the two seeded tasks.
        assertEquals(1, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.all_statuses);
        shadowOf(activity).clickMenuItem(R.id.due_7_days);
        // Only Weeding, due in 3 days, falls in the 7-day window; the other task is from 2021.
        assertEquals(1, rows(activity));
        // Back to all time so the search runs over both tasks.
        shadowOf(activity).clickMenuItem(R.id.group_by_all);

        SearchView search = (SearchView) menu(activity).findItem(R.id.menu_search).getActionView();
        // The text is bound as typed: a quote in it finds the task.
        search.setQuery("O'Brien", false);
        // Only the task whose name contains the quote matches.
        assertEquals(1, rows(activity));
        RecyclerView list = list(activity);
        ((PopupMenu.OnMenuItemClickListener) list.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        idle();
        // The listed row is the synced task; no dialog is confirmed and both tasks remain.
        assertEquals(2, count(TaskAdapter.getInstance().fetchAllRecords()));
        // Clears the search so the printed list holds both tasks.
        search.setQuery("", false);

        noAds();
        // Capture starts before the print click so the PDF read is the one this action opened.
        Downloads files = Downloads.capture();
        shadowOf(activity).clickMenuItem(R.id.print_pdf);
        idle();
        String text = files.openedPdfText(activity);
        assertTrue(text, text.contains("Weeding"));
        assertTrue(text, text.contains("Pruning"));
    }
}
