/*
 * Robolectric tests for the plantings list and form, reached from the activities hub. The first
 * test launches the form with field and crop extras, saves a planting, and checks the stored
 * values and the field's new cultivation status. It also checks that an empty form refuses to save
 * and that a status picked on the form is stored. The second seeds a recent unsynced planting and
 * an old synced harvested one. It then combines status and period filters, searches with a quote,
 * opens a treatment form from a row, checks the delete rules, and reads the list PDF and a single
 * planting's report, including the replayed permission result.
 */
package com.zallevex.crop_manager.activities;

import static com.zallevex.crop_manager.Records.*;
import static com.zallevex.crop_manager.Screens.*;
import static com.zallevex.crop_manager.activities.ActivitiesFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.Downloads;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.activities.ActivitiesActivity;
import com.zallevex.crop_manager.ui.activities.plantings.CreatePlantingActivity;
import com.zallevex.crop_manager.ui.activities.plantings.PlantingsListActivity;
import com.zallevex.crop_manager.ui.activities.treatments.CreateTreatmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import enums.CultivationLevel;
import enums.PlantingStatus;
import model.CropVariety;
import model.FieldModel;
import model.Planting;
import sync.SyncStatus;

/** The plantings list and form, reached from the activities screen. */
@RunWith(RobolectricTestRunner.class)
public class PlantingsTest {

    @Test
    public void plantingIsRecordedOnAFieldAndTheFieldStatusFollows() {
        // Records the field and the variety first, so the form's spinners have entries to choose.
        FieldModel field = field("North");
        CropVariety variety = newVariety("Maize", "H614");

        ActivitiesActivity hub = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        hub.findViewById(R.id.cardPlantings).performClick();
        // Clicking the card only fires an intent; the check is on the activity class it targets.
        assertEquals(PlantingsListActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // Started from a field's planting menu: the field comes preselected.
        Intent intent = new Intent().putExtra("fieldUid", field.getUid()).putExtra("cropUid", variety.getCrop().getUid());
        // Both extras are given, so the form opens with that field and crop.
        CreatePlantingActivity form = Robolectric.buildActivity(CreatePlantingActivity.class, intent).setup().get();
        idle();
        selectLabel(form, R.id.cropVarietySpinner, "H614");
        // Uses the enum ordinal as the spinner position, which assumes the spinner lists
        // CultivationLevel values in declaration order.
        select(form, R.id.plantedFieldSpinner, CultivationLevel.FULLY_CULTIVATED.ordinal());
        type(form, R.id.date, "2026-03-01");
        type(form, R.id.amount, "25");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_save));
        // The status spinner was not touched, and the saved planting is expected to be PLANTED.
        assertTrue(form.isFinishing());

        Cursor cursor = PlantingAdapter.getInstance().fetchAllRecords();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        Planting planting = PlantingAdapter.getInstance().buildModelInstance(cursor);
        cursor.close();
        assertEquals("PLANTED", planting.getStatus());
        assertEquals(field.getUid(), planting.getField().getUid());
        assertEquals(variety.getUid(), planting.getCropVariety().getUid());
        // The typed "25" is stored as a float; compared with a small tolerance.
        assertEquals(25f, planting.getAmount(), 0.001);
        Cursor fieldCursor = FieldAdapter.getInstance().getField(field.getUid());
        // Saving the planting also writes the cultivation level chosen on the form to the field's
        // own status.
        assertEquals("FULLY_CULTIVATED", FieldAdapter.getInstance().buildModelInstance(fieldCursor).getStatus());
        fieldCursor.close();

        // A form missing its required values saves nothing.
        CreatePlantingActivity empty = Robolectric.buildActivity(CreatePlantingActivity.class).setup().get();
        // Built without extras and saved with nothing typed, this form stays open and adds no
        // planting.
        idle();
        shadowOf(empty).clickMenuItem(R.id.menu_save);
        assertTrue(!empty.isFinishing());
        assertEquals(1, count(PlantingAdapter.getInstance().fetchAllRecords()));

        // The status picked on the form is the one stored.
        CreatePlantingActivity harvested = Robolectric.buildActivity(CreatePlantingActivity.class, intent).setup().get();
        idle();
        selectLabel(harvested, R.id.cropVarietySpinner, "H614");
        select(harvested, R.id.plantedFieldSpinner, CultivationLevel.FULLY_CULTIVATED.ordinal());
        // Same ordinal assumption, this time for the PlantingStatus order in the status spinner.
        select(harvested, R.id.statusSpinner, PlantingStatus.HARVESTED.ordinal());
        type(harvested, R.id.date, "2025-03-01");
        type(harvested, R.id.amount, "10");
        assertTrue(shadowOf(harvested).clickMenuItem(R.id.menu_save));
        // Two plantings now exist; the assertion reads only the first row returned.
        cursor = PlantingAdapter.getInstance().fetchAllRecords();
        cursor.moveToFirst();
        assertEquals("HARVESTED", PlantingAdapter.getInstance().buildModelInstance(cursor).getStatus());
        cursor.close();
    }

    @Test
    public void listFiltersSearchesDeletesAndPrints() throws Exception {
        FieldModel field = field("North");
        CropVariety maize = newVariety("Maize", "H614");
        CropVariety beans = newVariety("Beans", "O'Brien");
        // Today's date keeps the recent planting inside any 7-day period, whenever the test runs.
        String today = app.helper.FarmUtils.formatIsoDate(new java.util.Date());
        Planting recent = newPlanting(maize, field, today, "PLANTED", SyncStatus.NOT_SYNCED.name());
        // The old planting is HARVESTED, SYNCED and dated 2021, so it differs from the recent one
        // on status, date and sync.
        Planting old = newPlanting(beans, field, "2021-01-10", "HARVESTED", SyncStatus.SYNCED.name());

        // The list starts with its default filters before any menu click.
        PlantingsListActivity activity = Robolectric.buildActivity(PlantingsListActivity.class).setup().get();
        // Default: planted ones of the default period.
        assertEquals(1, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.all);
        shadowOf(activity).clickMenuItem(R.id.group_by_all);
        // All statuses over all time shows both plantings.
        assertEquals(2, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.harvested);
        // Only the old planting is harvested.
        assertEquals(1, rows(activity));
        // Opening the period submenu keeps the status: no harvested planting in the last 7 days.
        shadowOf(activity).clickMenuItem(R.id.menu_group_reports_by);
        shadowOf(activity).clickMenuItem(R.id.group_by_7_days);
        // The only harvested planting is dated 2021, so none falls in the last 7 days.
        assertEquals(0, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.all);
        shadowOf(activity).clickMenuItem(R.id.group_by_7_days);
        // With all statuses, today's planting is the one row in the 7-day period.
        assertEquals(1, rows(activity));
        // Back to all time, so the search below runs over both plantings.
        shadowOf(activity).clickMenuItem(R.id.group_by_all);

        // Search by variety name; the text is bound as typed, quote and all.
        SearchView search = (SearchView) menu(activity).findItem(R.id.menu_search).getActionView();
        search.setQuery("O'Brien", false);
        // Only the beans variety name contains the quote.
        assertEquals(1, rows(activity));
        search.setQuery("", false);
        assertEquals(2, rows(activity));

        // The row menu of a planting opens the treatment form for it.
        RecyclerView list = list(activity);
        // Row 0 is the recent planting, as the treatment intent checked below shows; the holder is
        // kept for the later delete.
        PopupMenu.OnMenuItemClickListener first = (PopupMenu.OnMenuItemClickListener) list.findViewHolderForAdapterPosition(0);
        first.onMenuItemClick(new RoboMenuItem(R.id.context_menu_add_treatment));
        Intent treatment = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateTreatmentActivity.class.getName(), treatment.getComponent().getClassName());
        // The treatment form receives the planting's uid under the same "plantingUid" key as the
        // harvest form.
        assertEquals(recent.getUid(), treatment.getStringExtra("plantingUid"));

        // The synced planting is not deleted; the other one is, after confirmation.
        ((PopupMenu.OnMenuItemClickListener) list.findViewHolderForAdapterPosition(1)).onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        // No dialog is confirmed for the synced row, and the record is still found afterwards.
        idle();
        assertNotNull(PlantingAdapter.getInstance().getPlanting(old.getUid()));
        first.onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        // Deleting the unsynced planting asks for confirmation; pressing the positive button
        // removes it.
        confirmLatestDialog();
        // getPlanting returns null once the row is gone, which is what this assertion relies on.
        assertEquals(null, PlantingAdapter.getInstance().getPlanting(recent.getUid()));
        assertEquals(1, rows(activity));

        // The list's PDF.
        noAds();
        // Capture starts before the print click, so only the PDF opened by this action is read.
        Downloads files = Downloads.capture();
        shadowOf(activity).clickMenuItem(R.id.print_pdf);
        idle();
        String text = files.openedPdfText(activity);
        assertTrue(text, text.contains("Planting Records"));
        // Only the old beans planting is left in the list when it is printed.
        assertTrue(text, text.contains("Beans"));

        // A card's own report. Below API 33 it first asks for storage under its own request code
        // (201); the granted answer reaches the card, which prints that planting, not the list.
        PopupMenu.OnMenuItemClickListener card = (PopupMenu.OnMenuItemClickListener) list(activity).findViewHolderForAdapterPosition(0);
        // A new capture for the card's own report, kept apart from the list PDF just read.
        files = Downloads.capture();
        card.onMenuItemClick(new RoboMenuItem(R.id.context_menu_view_report));
        idle();
        // The card's report opens directly on this run, with its own title.
        assertTrue(files.openedPdfText(activity).contains("Individual Planting Report"));
        files = Downloads.capture();
        // Replays a granted answer under request code 201 as the permission flow would deliver it.
        activity.onRequestPermissionsResult(201,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The text comes from the report opened after this granted answer.
        text = files.openedPdfText(activity);
        assertTrue(text, text.contains("Individual Planting Report"));
        // The activity stays open after handling the permission result.
        assertTrue(!activity.isFinishing());
    }
}
