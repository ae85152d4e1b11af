/*
 * Reads local rows whose sync_status is not SYNCED from each table adapter and turns them into
 * model objects, one static method per record type; getSyncedIds does the reverse and joins the
 * uids already marked SYNCED. Every reader follows one pattern: query, walk the cursor with
 * moveToNext, read each column by name, copy the values into a new model through setters, close
 * the cursor with FarmUtils.closeCursor and return the list. Nothing is cached between calls, so
 * each call reflects the table as it stands then.
 */
package app.network;

import app.farm.model.Application;
import app.farm.model.CropProfile;
import app.farm.model.CropVariety;
import app.farm.model.Expense;
import app.farm.model.FieldRecord;
import app.farm.model.Harvest;
import app.farm.model.Income;
import app.farm.model.NamedItem;
import app.farm.model.NamedRecord;
import app.farm.model.Planting;
import app.farm.model.TaskPlan;

import android.database.Cursor;

import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;

import java.util.ArrayList;
import java.util.List;

import app.helper.FarmUtils;
import sync.SyncStatus;

public class SyncRecords {

    /*
     * Each reader fetches its adapter through getInstance() when it runs: WalletApplication.initDatabase
     * rebinds the adapters (e.g. after a restore), and references kept from before point at the
     * closed database.
     */

    public static List<CropVariety> getUnsyncedCropVarieties() {
        // The list is built fresh on each call and handed to the caller; nothing in this class
        // keeps a reference to it.
        List<CropVariety> cropVarieties = new ArrayList<>();
        // "sync_status <> ?" bound to SYNCED.name() matches every other status value. In SQL a
        // NULL status matches neither this filter nor the "=" one in getSyncedIds. With three rows
        // whose status is SYNCED, NULL and another SyncStatus name, only the third is returned.
        Cursor cursor = CropVarietyAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        // A new cursor sits before its first row, so moveToNext visits each row once and returns
        // false after the last. With no matching row the loop never runs and the list comes back
        // empty.
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the
            // column, so every name read here must be a column the adapter's query returns.
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String cropId = cursor.getString(cursor.getColumnIndexOrThrow("crop_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String lightProfile = cursor.getString(cursor.getColumnIndexOrThrow("light_profile"));
            String fieldType = cursor.getString(cursor.getColumnIndexOrThrow("field_type"));
            // On SQLite cursors getInt reads a NULL cell as 0, so a missing maturity or harvest
            // window arrives as 0 rather than as absent.
            int daysToMaturity = cursor.getInt(cursor.getColumnIndexOrThrow("days_to_maturity"));
            int harvestWindow = cursor.getInt(cursor.getColumnIndexOrThrow("harvest_window"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

            // Only the columns read above are set; sync_status itself is never copied into the
            // model, here or in any other reader.
            CropVariety cropVariety = new CropVariety();
            cropVariety.setUid(uid);
            cropVariety.setName(name);
            cropVariety.setLightProfile(lightProfile);
            cropVariety.setFieldType(fieldType);
            cropVariety.setDaysToMaturity(daysToMaturity);
            cropVariety.setHarvestWindow(harvestWindow);
            cropVariety.setNotes(notes);
            // crop_id is the only reference column read for a variety and is copied as the stored
            // string.
            cropVariety.setCropId(cropId);
            cropVarieties.add(cropVariety);
        }

        // Closing after the loop releases the cursor; the list holds values already read out, so
        // it stays usable afterwards.
        FarmUtils.closeCursor(cursor);
        return cropVarieties;
    }

    /**
     * Builds a CropProfile for each unsynced crop row, reading only uid, name, harvest_unit and
     * notes.
     */
    public static List<CropProfile> getUnsyncedCrops() {
        List<CropProfile> crops = new ArrayList<>();
        // The third argument is null here, as in every reader except getUnsyncedFields.
        Cursor cursor = CropAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String harvestUnit = cursor.getString(cursor.getColumnIndexOrThrow("harvest_unit"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

            CropProfile crop = new CropProfile();
            crop.setName(name);
            crop.setUid(uid);
            crop.setHarvestUnit(harvestUnit);
            crop.setNotes(notes);
            crops.add(crop);
        }

        FarmUtils.closeCursor(cursor);
        return crops;
    }

    /**
     * Expense categories need only name and uid, so they become NamedItem objects; the income
     * category reader below wraps the same two columns in NamedRecord.
     */
    public static List<NamedItem> getUnsyncedExpenseCategories() {
        List<NamedItem> list = new ArrayList<>();
        Cursor cursor = ExpenseCategoryAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

            NamedItem item = new NamedItem();
            item.setName(name);
            item.setUid(uid);
            list.add(item);
        }

        FarmUtils.closeCursor(cursor);
        return list;
    }

    /**
     * Builds one Expense per unsynced expense row, copying each column through its setter.
     */
    public static List<Expense> getUnsyncedExpenses() {
        List<Expense> list = new ArrayList<>();
        Cursor cursor = ExpenseAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        // Expenses read twelve columns per row. getString returns null for a NULL cell, and that
        // null reaches the setter unchanged, since nothing here checks for it.
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            // amount is read with getDouble, while harvest, planting and treatment amounts use
            // getFloat.
            double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String expenseCategoryId = cursor.getString(cursor.getColumnIndexOrThrow("expense_category_id"));
            String receiptNumber = cursor.getString(cursor.getColumnIndexOrThrow("receipt_number"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            // specific_to_field and specific_to_planting are read as strings, not booleans, and
            // passed on as stored.
            String specificToField = cursor.getString(cursor.getColumnIndexOrThrow("specific_to_field"));
            String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
            String specificToPlanting = cursor.getString(cursor.getColumnIndexOrThrow("specific_to_planting"));
            String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));

            Expense expense = new Expense();
            expense.setName(name);
            expense.setUid(uid);
            expense.setType(type);
            expense.setAmount(amount);
            expense.setDate(date);
            expense.setReceiptNumber(receiptNumber);
            expense.setNotes(notes);
            expense.setExpenseCategoryId(expenseCategoryId);
            expense.setSpecificToField(specificToField);
            expense.setFieldId(fieldId);
            expense.setSpecificToPlanting(specificToPlanting);
            expense.setPlantingId(plantingId);
            list.add(expense);
        }
        FarmUtils.closeCursor(cursor);
        return list;
    }

    /**
     * Builds FieldRecord objects from unsynced field rows.
     */
    public static List<FieldRecord> getUnsyncedFields() {
        List<FieldRecord> fieldList = new ArrayList<>();
        // Unlike every other reader, this one calls fetchAllRecords rather than
        // fetchAllRecordsSync and passes "modified_at" as the third argument where the others pass
        // null.
        Cursor cursor = FieldAdapter.getInstance().fetchAllRecords("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, "modified_at");

        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String lightProfile = cursor.getString(cursor.getColumnIndexOrThrow("light_profile"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            // size is read with getFloat, so FieldRecord receives only float precision.
            float size = cursor.getFloat(cursor.getColumnIndexOrThrow("size"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

            FieldRecord fieldObj = new FieldRecord();
            fieldObj.setName(name);
            fieldObj.setUid(uid);
            fieldObj.setStatus(status);
            fieldObj.setLightProfile(lightProfile);
            fieldObj.setType(type);
            fieldObj.setSize(size);
            fieldObj.setNotes(notes);

            fieldList.add(fieldObj);
        }

        FarmUtils.closeCursor(cursor);
        return fieldList;
    }

    /**
     * Builds one Harvest per unsynced harvest row.
     */
    public static List<Harvest> getUnsyncedHarvests() {
        List<Harvest> harvestList = new ArrayList<>();
        // Harvests read eleven columns and refer to other records only through planting_id; no
        // field or crop column is read.
        Cursor cursor = HarvestAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String batchNo = cursor.getString(cursor.getColumnIndexOrThrow("batch_no"));
            String harvestQuality = cursor.getString(cursor.getColumnIndexOrThrow("harvest_quality"));
            // harvest_quality and harvest_final stay strings and are copied as stored.
            String harvestFinal = cursor.getString(cursor.getColumnIndexOrThrow("harvest_final"));
            // amount and amount_rejected are floats while unit_cost and amount_income are doubles;
            // a NULL cell in any of them reads as 0.
            float amount = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            float amountRejected = cursor.getFloat(cursor.getColumnIndexOrThrow("amount_rejected"));
            double unitCost = cursor.getDouble(cursor.getColumnIndexOrThrow("unit_cost"));
            double amountIncome = cursor.getDouble(cursor.getColumnIndexOrThrow("amount_income"));

            Harvest harvest = new Harvest();
            harvest.setUid(uid);
            harvest.setDate(date);
            harvest.setBatchNo(batchNo);
            harvest.setHarvestQuality(harvestQuality);
            harvest.setHarvestFinal(harvestFinal);
            harvest.setAmount(amount);
            harvest.setNotes(notes);
            harvest.setPlantingId(plantingId);
            harvest.setAmountRejected(amountRejected);
            harvest.setUnitCost(unitCost);
            harvest.setAmountIncome(amountIncome);

            harvestList.add(harvest);
        }
        FarmUtils.closeCursor(cursor);
        return harvestList;
    }

    public static List<NamedRecord> getUnsyncedIncomeCategories() {
        List<NamedRecord> list = new ArrayList<>();
        // Same two columns and filter as the expense category reader, wrapped in NamedRecord
        // instead of NamedItem.
        Cursor cursor = IncomeCategoryAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

            NamedRecord record = new NamedRecord();
            record.setName(name);
            record.setUid(uid);
            list.add(record);
        }

        FarmUtils.closeCursor(cursor);
        return list;
    }

    /**
     * Builds one Income per unsynced income row, in the order the adapter's cursor returns them.
     */
    public static List<Income> getUnsyncedIncomes() {
        List<Income> list = new ArrayList<>();
        Cursor cursor = IncomeAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        // Incomes read fourteen columns: those of an expense with income_category_id in place of
        // expense_category_id, plus customer_name and harvest_id.
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String receiptNumber = cursor.getString(cursor.getColumnIndexOrThrow("receipt_number"));
            String incomeCategoryId = cursor.getString(cursor.getColumnIndexOrThrow("income_category_id"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String specificToField = cursor.getString(cursor.getColumnIndexOrThrow("specific_to_field"));
            String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
            String customerName = cursor.getString(cursor.getColumnIndexOrThrow("customer_name"));
            String specificToPlanting = cursor.getString(cursor.getColumnIndexOrThrow("specific_to_planting"));
            String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
            String harvestId = cursor.getString(cursor.getColumnIndexOrThrow("harvest_id"));

            Income income = new Income();
            income.setName(name);
            income.setUid(uid);
            income.setType(type);
            income.setAmount(amount);
            income.setDate(date);
            income.setReceiptNumber(receiptNumber);
            income.setNotes(notes);
            income.setIncomeCategoryId(incomeCategoryId);
            income.setSpecificToField(specificToField);
            income.setFieldId(fieldId);
            income.setCustomerName(customerName);
            income.setSpecificToPlanting(specificToPlanting);
            income.setPlantingId(plantingId);
            income.setHarvestId(harvestId);
            list.add(income);
        }
        FarmUtils.closeCursor(cursor);
        return list;
    }

    /**
     * Builds one Planting per unsynced planting row.
     */
    public static List<Planting> getUnsyncedPlantings() {
        List<Planting> plantings = new ArrayList<>();
        Cursor cursor = PlantingAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        // Plantings read sixteen columns, the widest row here; crop_id, crop_variety_id and
        // field_id are read as strings.
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String cropId = cursor.getString(cursor.getColumnIndexOrThrow("crop_id"));
            String cropVarietyId = cursor.getString(cursor.getColumnIndexOrThrow("crop_variety_id"));
            String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
            String plantedFieldStatus = cursor.getString(cursor.getColumnIndexOrThrow("planted_field_status"));
            String firstHarvestDate = cursor.getString(cursor.getColumnIndexOrThrow("first_harvest_date"));
            // amount, estimated_yield and distance come back as floats, with a NULL cell read as
            // 0.
            float amount = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
            float estimatedYield = cursor.getFloat(cursor.getColumnIndexOrThrow("estimated_yield"));
            String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            String seedCompany = cursor.getString(cursor.getColumnIndexOrThrow("seed_company"));
            String seedType = cursor.getString(cursor.getColumnIndexOrThrow("seed_type"));
            String seedLotNumber = cursor.getString(cursor.getColumnIndexOrThrow("seed_lot_number"));
            String seedOrigin = cursor.getString(cursor.getColumnIndexOrThrow("seed_origin"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            float distance = cursor.getFloat(cursor.getColumnIndexOrThrow("distance"));

            Planting planting = new Planting();
            planting.setUid(uid);
            planting.setDate(date);
            planting.setPlantedFieldStatus(plantedFieldStatus);
            planting.setFirstHarvestDate(firstHarvestDate);
            planting.setAmount(amount);
            planting.setEstimatedYield(estimatedYield);
            planting.setStatus(status);
            planting.setSeedCompany(seedCompany);
            planting.setSeedType(seedType);
            planting.setSeedLotNumber(seedLotNumber);
            planting.setSeedOrigin(seedOrigin);
            planting.setNotes(notes);
            planting.setCropId(cropId);
            planting.setCropVarietyId(cropVarietyId);
            planting.setFieldId(fieldId);
            planting.setDistance(distance);
            plantings.add(planting);
        }

        FarmUtils.closeCursor(cursor);
        return plantings;
    }

    /**
     * Retrieves unique identifiers (uids) of synchronized records based on the provided adapter.
     *
     * @param adapter The adapter used to fetch synchronized records' uids.
     * @return A single string joining the unique identifiers of synchronized records.
     */
    public static String getSyncedIds(DatabaseAdapter<?> adapter) {
        // The adapter argument lets the caller pick the table. The filter uses "=" where the
        // readers use "<>", so between them they split rows with a non-null status into synced and
        // unsynced; a NULL status falls in neither.
        Cursor cursor = adapter.fetchAllSyncedRecordsIds("sync_status = ? ", new String[]{SyncStatus.SYNCED.name()}, null);
        List<String> values = new ArrayList<>();

        while (cursor.moveToNext()) {
            // fetchAllSyncedRecordsIds must return a uid column, or getColumnIndexOrThrow throws.
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            values.add(uid);
        }

        FarmUtils.closeCursor(cursor);
        // The separator, and the result for an empty list, are set by FarmUtils.joinValues; uids
        // go in the cursor's order.
        return FarmUtils.joinValues(values);
    }

    /**
     * Builds TaskPlan objects from unsynced task rows; the treatment reader below reads the same
     * columns and more.
     */
    public static List<TaskPlan> getUnsyncedTasks() {
        List<TaskPlan> list = new ArrayList<>();
        // Tasks read eight columns, among them plan_status, which is copied as a string.
        Cursor cursor = TaskAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
            String specificToPlanting = cursor.getString(cursor.getColumnIndexOrThrow("specific_to_planting"));
            String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String planStatus = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

            TaskPlan task = new TaskPlan();
            task.setName(name);
            task.setUid(uid);
            task.setDate(date);
            task.setSpecificToPlanting(specificToPlanting);
            task.setNotes(notes);
            task.setPlantingId(plantingId);
            task.setFieldId(fieldId);
            task.setPlanStatus(planStatus);

            list.add(task);
        }
        FarmUtils.closeCursor(cursor);
        return list;
    }

    public static List<Application> getUnsyncedTreatments() {
        List<Application> list = new ArrayList<>();
        // Treatment rows become Application objects: the eight task columns plus type,
        // product_used and amount.
        Cursor cursor = TreatmentAdapter.getInstance().fetchAllRecordsSync("sync_status <> ? ", new String[]{SyncStatus.SYNCED.name()}, null);

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
            String specificToPlanting = cursor.getString(cursor.getColumnIndexOrThrow("specific_to_planting"));
            String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            String productUsed = cursor.getString(cursor.getColumnIndexOrThrow("product_used"));
            // amount is a float here, unlike the double amounts of expenses and incomes.
            float amount = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
            String planStatus = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

            Application application = new Application();
            application.setName(name);
            application.setUid(uid);
            application.setDate(date);
            application.setSpecificToPlanting(specificToPlanting);
            application.setType(type);
            application.setProductUsed(productUsed);
            application.setAmount(amount);
            application.setNotes(notes);
            application.setPlantingId(plantingId);
            application.setFieldId(fieldId);
            application.setPlanStatus(planStatus);

            list.add(application);
        }

        // Closed the same way as in the other readers, once the loop has read every row.
        FarmUtils.closeCursor(cursor);
        return list;
    }

}
