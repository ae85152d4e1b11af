/*
 * Robolectric tests for recording harvests and for the harvests list. Plantings and harvests are
 * seeded through Records and ActivitiesFixtures; the real screens are then driven with Screens
 * helpers, and results are read back through the adapter singletons. One test follows a planting's
 * row menu to the harvest form, saves a final harvest with income, and deletes it again from the
 * list. Another saves a non-final harvest without price fields. The last seeds two harvests that
 * differ in date and sync status to exercise the period filter, quoted search, the refusal to
 * delete a synced row, and the PDF export.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.helper.FarmUtils;
import model.FieldModel;
import model.Planting;
import sync.SyncStatus;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.activities.harvests.CreateHarvestActivity;
import com.zallevex.crop_manager.ui.activities.harvests.HarvestsListActivity;
import com.zallevex.crop_manager.ui.activities.plantings.PlantingsListActivity;
import model.Harvest;

/** Recording harvests from a planting, and the harvests list. */
@RunWith(RobolectricTestRunner.class)
public class HarvestsTest {

    /**
     * Reads the planting back from the database, so assertions see what the screens stored rather
     * than the fixture object the test holds.
     */
    static String status(Planting planting) {
        Cursor cursor = PlantingAdapter.getInstance().getPlanting(planting.getUid());
        String status = PlantingAdapter.getInstance().buildModelInstance(cursor).getStatus();
        cursor.close();
        return status;
    }

    /**
     * Asserts that exactly one harvest row exists, so each caller must have saved one harvest and
     * no more.
     */
    static Harvest onlyHarvest() {
        Cursor cursor = HarvestAdapter.getInstance().fetchAllRecords();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        Harvest harvest = HarvestAdapter.getInstance().buildModelInstance(cursor);
        cursor.close();
        return harvest;
    }

    @Test
    public void finalHarvestWithIncomeMarksThePlantingHarvested() {
        // A fresh field and a PLANTED, unsynced planting on it are the only records, so the
        // plantings list shows a single row.
        FieldModel field = field("North");
        Planting planting = newPlanting(newVariety("Maize", "H614"), field, "2026-01-10", "PLANTED", SyncStatus.NOT_SYNCED.name());

        // The planting's row menu starts the harvest form for it.
        PlantingsListActivity plantings = Robolectric.buildActivity(PlantingsListActivity.class).setup().get();
        // list() waits for the loader and lays the list out; without that, no view holder exists
        // at position 0.
        RecyclerView rows = list(plantings);
        ((PopupMenu.OnMenuItemClickListener) rows.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_harvest_planting));
        // Robolectric records started activities instead of launching them; this takes the intent
        // the row menu fired.
        Intent intent = shadowOf(plantings).getNextStartedActivity();
        assertEquals(CreateHarvestActivity.class.getName(), intent.getComponent().getClassName());
        // The "plantingUid" extra is what ties the form to the planting; the next test builds the
        // same extra by hand.
        assertEquals(planting.getUid(), intent.getStringExtra("plantingUid"));

        // Building the form from the captured intent makes it load that planting, as the list
        // would.
        CreateHarvestActivity form = Robolectric.buildActivity(CreateHarvestActivity.class, intent).setup().get();
        idle();
        type(form, R.id.date, "2026-05-01");
        type(form, R.id.amount, "100");
        type(form, R.id.amountRejected, "10");
        type(form, R.id.unitCost, "2");
        // Idles after typing so the computed income field has caught up before it is read.
        idle();
        // The income follows (amount - rejected) x unit price.
        assertEquals("180", FarmUtils.getTrimmedText(form.findViewById(R.id.amountIncome)).replace(".0", ""));
        form.findViewById(R.id.final_harvest_yes).performClick();
        // clickMenuItem returns true only if the save item was handled; isFinishing then shows the
        // form accepted the input and closed.
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_save));
        assertTrue(form.isFinishing());

        Harvest harvest = onlyHarvest();
        assertEquals(planting.getUid(), harvest.getPlanting().getUid());
        // The YES choice clicked above is stored as the text "YES", and the planting's stored
        // status moves to HARVESTED.
        assertEquals("YES", harvest.getHarvestFinal());
        assertEquals("HARVESTED", status(planting));
        Cursor income = IncomeAdapter.getInstance().getIncomeForHarvest(harvest.getUid());
        assertNotNull(income);
        assertTrue(income.moveToFirst());
        // The stored income equals the 180 shown on the form, compared with a small tolerance
        // because it is a double.
        assertEquals(180, income.getDouble(income.getColumnIndexOrThrow("amount")), 0.001);
        income.close();

        // Deleting the final harvest from the list sets the planting back to PLANTED.
        HarvestsListActivity list = Robolectric.buildActivity(HarvestsListActivity.class).setup().get();
        // Chooses the all-time period so the harvest dated 2026-05-01 is listed whatever the
        // default period is.
        shadowOf(list).clickMenuItem(R.id.group_by_all);
        RecyclerView harvests = list(list);
        assertEquals(1, harvests.getAdapter().getItemCount());
        ((PopupMenu.OnMenuItemClickListener) harvests.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        // Delete shows a confirmation dialog; the harvest is removed only after its positive
        // button is pressed.
        confirmLatestDialog();
        assertEquals(0, count(HarvestAdapter.getInstance().fetchAllRecords()));
        assertEquals("PLANTED", status(planting));
    }

    @Test
    public void harvestWithoutIncomeRecordsNoIncome() {
        // Opens the form straight from an intent carrying the planting's uid, skipping the
        // plantings list.
        Planting planting = newPlanting(newVariety("Beans", "Rosecoco"), field("South"), "2026-01-10", "PLANTED", SyncStatus.NOT_SYNCED.name());
        Intent intent = new Intent().putExtra("plantingUid", planting.getUid());
        CreateHarvestActivity form = Robolectric.buildActivity(CreateHarvestActivity.class, intent).setup().get();
        idle();
        type(form, R.id.date, "2026-05-01");
        type(form, R.id.amount, "40");
        // Only date and amount are typed, with no rejected amount or unit price, and the harvest
        // is marked not final.
        form.findViewById(R.id.final_harvest_no).performClick();
        shadowOf(form).clickMenuItem(R.id.menu_save);
        // The return value of clickMenuItem is not checked here; isFinishing alone shows the save
        // went through.
        assertTrue(form.isFinishing());
        assertEquals("NO", onlyHarvest().getHarvestFinal());
        assertEquals("PLANTED", status(planting));
        // The test expects no income rows at all, since no unit price was given, and the planting
        // to stay PLANTED.
        assertEquals(0, count(IncomeAdapter.getInstance().fetchAllRecords()));
    }

    @Test
    public void listFiltersByPeriodSearchesKeepsSyncedAndPrints() throws Exception {
        FieldModel field = field("North");
        Planting maize = newPlanting(newVariety("Maize", "H614"), field, "2020-02-01", "PLANTED", SyncStatus.NOT_SYNCED.name());
        Planting beans = newPlanting(newVariety("Beans", "O'Brien"), field, "2020-02-01", "PLANTED", SyncStatus.NOT_SYNCED.name());
        // Today's date keeps the maize harvest inside the 7-day period on any run, while the 2021
        // beans harvest is always outside it.
        String today = FarmUtils.formatIsoDate(new java.util.Date());
        // Each row holds the planting, the harvest date and the sync status for one seeded
        // harvest.
        for (Object[] row : new Object[][]{{maize, today, SyncStatus.NOT_SYNCED}, {beans, "2021-03-03", SyncStatus.SYNCED}}) {
            Harvest harvest = newHarvest((Planting) row[0], (String) row[1], 5);
            harvest.setSyncStatus(((SyncStatus) row[2]).name());
            // The sync status is set before add(), so the stored row already carries it.
            add(harvest);
        }

        HarvestsListActivity activity = Robolectric.buildActivity(HarvestsListActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.group_by_all);
        assertEquals(2, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.group_by_7_days);
        // Only today's maize harvest falls in the last 7 days.
        assertEquals(1, rows(activity));
        shadowOf(activity).clickMenuItem(R.id.group_by_all);
        // menu() idles first so the toolbar holds the inflated search item.
        SearchView search = (SearchView) menu(activity).findItem(R.id.menu_search).getActionView();
        // The text is bound as typed: a quote in it finds the record.
        search.setQuery("O'Brien", false);
        // Only the beans harvest, whose variety name contains the quote, matches.
        assertEquals(1, rows(activity));

        // The synced harvest is not deleted.
        RecyclerView list = list(activity);
        ((PopupMenu.OnMenuItemClickListener) list.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        // No dialog is confirmed here; the unchanged count of 2 shows the delete action removed
        // nothing.
        idle();
        assertEquals(2, count(HarvestAdapter.getInstance().fetchAllRecords()));
        search.setQuery("", false);
        // Clearing the query restores both rows under the all-time period.
        assertEquals(2, rows(activity));

        noAds();
        // Capture starts before the print click, so the text read afterwards is from the PDF this
        // action opened.
        Downloads files = Downloads.capture();
        shadowOf(activity).clickMenuItem(R.id.print_pdf);
        idle();
        String text = files.openedPdfText(activity);
        // Both crop names are expected, since the list was unfiltered when printed.
        assertTrue(text, text.contains("Maize"));
        assertTrue(text, text.contains("Beans"));
    }
}
