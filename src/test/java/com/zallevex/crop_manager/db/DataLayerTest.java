/*
 * Robolectric tests that exercise the application start and the table adapters directly, without
 * screens. They cover the default crop, field and currency rows, the switch of the default
 * currency, the lookups between id and uid, and updates and deletes. They also cover what deleting
 * a planting or a field removes, the column values written from models, the amounts in the upload
 * lists, and how sync status moves on upload, download and bulk delete. Records are seeded through
 * the Records helpers and read back through the adapter singletons.
 */
package com.zallevex.crop_manager.db;

import static com.zallevex.crop_manager.Records.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CommoditiesDbAdapter;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.farm.model.CropProfile;
import app.network.SyncRecords;
import app.helper.FarmUtils;
import model.Commodity;
import model.Crop;
import model.FieldModel;
import model.Harvest;
import model.Income;
import model.IncomeCategory;
import model.Money;
import model.Planting;
import model.TaskModel;
import model.TreatmentModel;
import records.DeletableRecord;
import sync.SyncStatus;

/**
 * The application's start and the table adapters, as the screens and the sync use them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * A null cursor counts as zero. Closing goes through FarmUtils.closeCursor, which is also
     * handed the null cursor.
     */
    static int count(Cursor cursor) {
        int n = cursor == null ? 0 : cursor.getCount();
        FarmUtils.closeCursor(cursor);
        return n;
    }

    @Test
    public void startCreatesTheDatabaseWithDefaultRowsAndCurrencies() {
        assertNotNull(WalletApplication.getAppContext());
        assertEquals(1, count(CropAdapter.getInstance().getCrop("default")));
        assertEquals(1, count(FieldAdapter.getInstance().getField("default")));
        // The default field row exists but is not counted, so a fresh database reports zero
        // fields.
        assertEquals(0, WalletApplication.getTotalFieldCount());
        // Start-up fills the currency table with more than 150 rows.
        assertTrue(count(CommoditiesDbAdapter.getInstance().fetchAllRecords("mnemonic ASC")) > 150);

        assertEquals(WalletApplication.getDefaultCurrency(), Money.DEFAULT_CURRENCY_CODE);
        assertEquals(Money.DEFAULT_CURRENCY_CODE, Commodity.DEFAULT_COMMODITY.getMnemonic());
        WalletApplication.setDefaultCurrency("EUR");
        // Setting the default currency to EUR also changes Commodity.DEFAULT_COMMODITY to the
        // Euro.
        assertEquals("Euro", Commodity.DEFAULT_COMMODITY.getFullname());
        assertEquals("EUR", WalletApplication.getDefaultCurrency());
    }

    @Test
    public void recordIsAddedReadByUidUpdatedAndDeleted() {
        CropAdapter crops = CropAdapter.getInstance();
        Crop crop = crop("Tomato");
        long id = crops.getID(crop.getUid());
        // getID and getUID map both ways between the row id and the uid.
        assertEquals(crop.getUid(), crops.getUID(id));
        assertEquals("Tomato", crops.getRecord(id).getName());

        ContentValues values = new ContentValues();
        values.put("name", "Cherry tomato");
        // updateRecord returns the number of rows changed, one here for a single uid.
        assertEquals(1, crops.updateRecord(crop.getUid(), values));
        assertEquals("Cherry tomato", crops.getRecord(id).getName());

        assertTrue(crops.deleteRecord(crop.getUid()));
        assertNull(crops.getCrop(crop.getUid()));
        // A second delete of the same uid finds no row and returns false.
        assertFalse(crops.deleteRecord(crop.getUid()));
    }

    @Test
    public void fieldDeleteRemovesItsPlantingsAndPlantingDeleteItsHarvests() {
        Crop crop = crop("Maize");
        FieldModel field = field("North");
        FieldModel other = field("South");
        Planting first = planting(crop, field);
        Planting kept = planting(crop, other);
        add(newHarvest(first, "2026-06-10", 12.5f));
        Harvest keptHarvest = newHarvest(kept, "2026-06-10", 12.5f);
        keptHarvest.setHarvestFinal("YES");
        add(keptHarvest);
        // Both seeded fields are counted, and the default row is still left out.
        assertEquals(2, WalletApplication.getTotalFieldCount());

        PlantingAdapter plantings = PlantingAdapter.getInstance();
        HarvestAdapter harvests = HarvestAdapter.getInstance();
        assertTrue(plantings.deleteRecord(first.getUid()));
        assertEquals(0, count(harvests.getAllByPlanting(first.getUid())));
        // Deleting a planting removes only its own harvests, so the other planting's harvest
        // stays.
        assertEquals(1, count(harvests.getAllByPlanting(kept.getUid())));

        assertTrue(FieldAdapter.getInstance().deleteRecord(other.getUid()));
        assertNull(plantings.getPlanting(kept.getUid()));
        assertEquals(1, WalletApplication.getTotalFieldCount());
        // The field's delete removes its planting, and the count drops to 1. That planting's
        // harvest can still be read by id afterwards, with its final flag set to YES.
        assertEquals("YES", harvests.getRecord(harvests.getID(keptHarvest.getUid())).getHarvestFinal());
    }

    @Test
    public void columnsHoldTheValuesTheirModelsGive() {
        Crop crop = crop("Beans");
        FieldModel field = field("East");
        Planting planting = planting(crop, field);

        Income income = new Income();
        income.setName("Market sale");
        income.setType("HARVEST");
        income.setAmount(40.5);
        income.setDate("2026-06-11");
        income.setNotes("");
        income.setCustomerName("Ann");
        income.setSpecificToPlanting("YES");
        income.setPlanting(planting);
        IncomeAdapter.getInstance().addRecord(income, INSERT);
        Cursor row = IncomeAdapter.getInstance().getIncome(income.getUid());
        // The cursor from getIncome is read without moveToFirst, so it comes back already on its
        // row.
        assertEquals("Ann", row.getString(row.getColumnIndexOrThrow("customer_name")));
        assertEquals("YES", row.getString(row.getColumnIndexOrThrow("specific_to_planting")));
        // The specific_to_field column was never set on the model and is stored as NO.
        assertEquals("NO", row.getString(row.getColumnIndexOrThrow("specific_to_field")));
        assertEquals(planting.getUid(), row.getString(row.getColumnIndexOrThrow("planting_id")));
        // A newly inserted row starts as NOT_SYNCED.
        assertEquals(SyncStatus.NOT_SYNCED.name(), row.getString(row.getColumnIndexOrThrow("sync_status")));
        row.close();

        TaskModel task = newTask("Weeding", "2026-04-01", null);
        task.setSpecificToPlanting("YES");
        task.setPlanting(planting);
        add(task);
        row = TaskAdapter.getInstance().getTask(task.getUid());
        assertEquals("Weeding", row.getString(row.getColumnIndexOrThrow("name")));
        assertEquals("2026-04-01", row.getString(row.getColumnIndexOrThrow("date")));
        assertEquals("YES", row.getString(row.getColumnIndexOrThrow("specific_to_planting")));
        // The stored task has the plan status PLANNED, although the test never set one on the
        // model.
        assertEquals("PLANNED", row.getString(row.getColumnIndexOrThrow("plan_status")));
        row.close();

        TreatmentModel treatment = newTreatment("Spray", "FUNGICIDE", "Copper", "2026-04-02", field);
        treatment.setAmount(1.5f);
        add(treatment);
        row = TreatmentAdapter.getInstance().getTreatment(treatment.getUid());
        assertEquals("Copper", row.getString(row.getColumnIndexOrThrow("product_used")));
        assertEquals(1.5f, row.getFloat(row.getColumnIndexOrThrow("amount")), 0.001f);
        assertEquals(field.getUid(), row.getString(row.getColumnIndexOrThrow("field_id")));
        row.close();

        IncomeCategoryAdapter categories = IncomeCategoryAdapter.getInstance();
        IncomeCategory category = new IncomeCategory();
        category.setName("Grants");
        categories.addRecord(category, INSERT);
        category.setName("Subsidies");
        // Adding the same object again with the update method renames the existing row under the
        // same uid instead of inserting a new one.
        categories.addRecord(category, DatabaseAdapter.UpdateMethod.update);
        assertEquals("Subsidies", categories.getRecord(categories.getID(category.getUid())).getName());
    }

    @Test
    public void uploadsCarryFractionalAmounts() {
        Planting planting = planting(crop("Peas"), field("West"));
        add(newHarvest(planting, "2026-06-10", 12.5f));
        TreatmentModel treatment = newTreatment("Feed", "NUTRIENTS", "Compost tea", "2026-04-03", null);
        treatment.setSpecificToPlanting("YES");
        treatment.setPlanting(planting);
        treatment.setAmount(0.75f);
        add(treatment);

        assertEquals(12.5f, SyncRecords.getUnsyncedHarvests().get(0).getAmount(), 0.001f);
        // Each list holds the single record added here, so get(0) reads it, and 12.5 and 0.75 keep
        // their fractions.
        assertEquals(0.75f, SyncRecords.getUnsyncedTreatments().get(0).getAmount(), 0.001f);
    }

    @Test
    public void syncStatusFollowsUploadsAndDownloads() {
        CropAdapter crops = CropAdapter.getInstance();
        Crop crop = crop("Kale");
        Crop other = crop("Leek");
        assertFalse(crops.isSynced(crop.getUid()));
        assertFalse(crops.isNotNew(crop.getUid()));
        assertFalse(crops.allRecordsSynced());
        // The unsynced count is taken as a baseline, so the check below depends only on the change
        // made here.
        int unsynced = crops.getUnSyncedCount();

        // updateSynced takes the uids as one quoted, joined string built by FarmUtils.quoteJoin.
        crops.updateSynced(FarmUtils.quoteJoin(Collections.singletonList(crop.getUid())));
        assertTrue(crops.isSynced(crop.getUid()));
        assertTrue(crops.isNotNew(crop.getUid()));
        assertFalse(crops.isSynced(other.getUid()));
        assertEquals(unsynced - 1, crops.getUnSyncedCount());
        // Only Kale is synced, so the filtered fetch of synced ids returns one row.
        assertEquals(1, count(crops.fetchAllSyncedRecordsIds("sync_status = ?", new String[]{"SYNCED"}, null)));

        CropProfile download = new CropProfile();
        download.setUid("remote-1");
        download.setName("Okra");
        download.setHarvestUnit("KILOGRAMS");
        crops.insertOrUpdate(Arrays.asList(download));
        // A crop profile arriving through insertOrUpdate is stored as already synced.
        assertTrue(crops.isSynced("remote-1"));

        DeletableRecord deleted = new DeletableRecord();
        deleted.setUid("remote-1");
        // deleteBulk removes rows by the uids carried on the DeletableRecord objects.
        crops.deleteBulk(Collections.singletonList(deleted));
        assertNull(crops.getCrop("remote-1"));
    }
}
