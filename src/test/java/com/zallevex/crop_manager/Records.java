/*
 * Builds test records on top of the app's singleton adapters, and every save passes
 * UpdateMethod.insert. crop, variety and field save at once and return the stored object. The newX
 * methods only fill an object, so a test can change it before the matching add overload stores it.
 * add returns the same object, so a saved record can be built in one expression, as planting does
 * with newPlanting.
 */
package com.zallevex.crop_manager;

import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;

import model.Crop;
import model.CropVariety;
import model.ExpenseModel;
import model.FieldModel;
import model.Harvest;
import model.Income;
import model.Planting;
import model.TaskModel;
import model.TreatmentModel;

/**
 * Records for the tests, made through the app's adapters. {@code newX} builds a record with every
 * required column filled and leaves it unsaved (set what the test needs, then {@link #add});
 * crop, variety and field are saved at once.
 */
public final class Records {
    /**
     * Every save in this class passes this method.
     */
    public static final DatabaseAdapter.UpdateMethod INSERT = DatabaseAdapter.UpdateMethod.insert;

    private Records() {
    }

    public static Crop crop(String name) {
        Crop crop = new Crop();
        crop.setName(name);
        crop.setHarvestUnit("KILOGRAMS");
        // Optional text is set to "" rather than left null, here and in every builder below.
        crop.setNotes("");
        CropAdapter.getInstance().addRecord(crop, INSERT);
        return crop;
    }

    public static CropVariety variety(Crop crop, String name) {
        CropVariety variety = new CropVariety();
        variety.setName(name);
        // Links by object, not by uid. The crop passed in normally comes from crop(), which has
        // already saved it.
        variety.setCrop(crop);
        variety.setLightProfile("FULL_SUN");
        variety.setFieldType("FIELD");
        // Fixed values, the same for every variety made here.
        variety.setDaysToMaturity(90);
        variety.setHarvestWindow(14);
        variety.setNotes("");
        CropVarietyAdapter.getInstance().addRecord(variety, INSERT);
        return variety;
    }

    /** The variety row that the database creates with uid 'default'. */
    public static CropVariety defaultVariety() {
        CropVariety variety = new CropVariety();
        // Only the uid is set, because the object serves only as a reference to that existing row;
        // nothing here inserts it.
        variety.setUid("default");
        return variety;
    }

    public static FieldModel field(String name) {
        // Fields made this way get status "AVAILABLE". Use the two-argument form for any other
        // status.
        return field(name, "AVAILABLE");
    }

    public static FieldModel field(String name, String status) {
        FieldModel field = new FieldModel();
        field.setName(name);
        field.setLightProfile("FULL_SUN");
        field.setType("FIELD");
        field.setStatus(status);
        field.setSize(1f);
        field.setNotes("");
        FieldAdapter.getInstance().addRecord(field, INSERT);
        return field;
    }

    public static Planting newPlanting(Crop crop, CropVariety variety, FieldModel field, String date) {
        Planting planting = new Planting();
        planting.setDate(date);
        planting.setCrop(crop);
        planting.setCropVariety(variety);
        planting.setField(field);
        planting.setPlantedFieldStatus("FULLY_CULTIVATED");
        // Fixed, and independent of date. A test that plants after 2026-06-01 gets a first harvest
        // date earlier than its planting date.
        planting.setFirstHarvestDate("2026-06-01");
        planting.setStatus("PLANTED");
        // estimatedYield and distance stay at 0, the default for float fields.
        planting.setAmount(100);
        planting.setSeedCompany("");
        planting.setSeedType("");
        planting.setSeedLotNumber("");
        planting.setSeedOrigin("");
        planting.setNotes("");
        return planting;
    }

    /** A saved planting of the crop's default variety, planted on 2026-03-01. */
    public static Planting planting(Crop crop, FieldModel field) {
        return planting(crop, field, "2026-03-01");
    }

    /** A saved planting of the crop's default variety. */
    public static Planting planting(Crop crop, FieldModel field, String date) {
        // Builds and saves in one step, using the 'default' variety reference rather than a
        // variety from variety().
        return add(newPlanting(crop, defaultVariety(), field, date));
    }

    public static Harvest newHarvest(Planting planting, String date, float amount) {
        Harvest harvest = new Harvest();
        harvest.setDate(date);
        harvest.setPlanting(planting);
        harvest.setAmount(amount);
        // Every harvest made here is batch "1" with quality "Good" and harvestFinal "NO". A test
        // of a final harvest sets harvestFinal before calling add.
        harvest.setBatchNo("1");
        harvest.setHarvestQuality("Good");
        harvest.setHarvestFinal("NO");
        harvest.setNotes("");
        return harvest;
    }

    /** Income not tied to a field or planting. */
    public static Income newIncome(String type, String name, double amount, String date) {
        Income income = new Income();
        income.setType(type);
        income.setName(name);
        income.setAmount(amount);
        income.setDate(date);
        income.setNotes("");
        income.setCustomerName("");
        // Both flags are the text "NO", and no field or planting is set to go with them.
        income.setSpecificToField("NO");
        income.setSpecificToPlanting("NO");
        return income;
    }

    public static ExpenseModel newExpense(String type, String name, double amount, String date) {
        ExpenseModel expense = new ExpenseModel();
        expense.setType(type);
        expense.setName(name);
        expense.setAmount(amount);
        expense.setDate(date);
        expense.setNotes("");
        // Same shape as newIncome, with a receipt number in place of the customer name.
        expense.setReceiptNumber("");
        expense.setSpecificToField("NO");
        expense.setSpecificToPlanting("NO");
        return expense;
    }

    /** A planned task on a field, for no planting. */
    public static TaskModel newTask(String name, String date, FieldModel field) {
        TaskModel task = new TaskModel();
        task.setName(name);
        task.setDate(date);
        // The planting flag is "NO" while a field is set, so the task is tied to the field alone.
        task.setSpecificToPlanting("NO");
        task.setField(field);
        task.setNotes("");
        task.setPlanStatus("PLANNED");
        return task;
    }

    /** A done treatment of one unit on a field, for no planting. */
    public static TreatmentModel newTreatment(String name, String type, String product, String date, FieldModel field) {
        TreatmentModel treatment = new TreatmentModel();
        treatment.setName(name);
        treatment.setType(type);
        treatment.setProductUsed(product);
        treatment.setDate(date);
        treatment.setSpecificToPlanting("NO");
        treatment.setField(field);
        treatment.setAmount(1f);
        treatment.setNotes("");
        // Treatments start as "DONE", while newTask starts tasks as "PLANNED".
        treatment.setPlanStatus("DONE");
        return treatment;
    }

    /**
     * Each add overload picks its adapter by the record's static type and returns the same object,
     * so it can wrap a newX call directly.
     */
    public static Planting add(Planting planting) {
        PlantingAdapter.getInstance().addRecord(planting, INSERT);
        return planting;
    }

    public static Harvest add(Harvest harvest) {
        HarvestAdapter.getInstance().addRecord(harvest, INSERT);
        return harvest;
    }

    public static Income add(Income income) {
        IncomeAdapter.getInstance().addRecord(income, INSERT);
        return income;
    }

    public static ExpenseModel add(ExpenseModel expense) {
        ExpenseAdapter.getInstance().addRecord(expense, INSERT);
        return expense;
    }

    public static TaskModel add(TaskModel task) {
        TaskAdapter.getInstance().addRecord(task, INSERT);
        return task;
    }

    public static TreatmentModel add(TreatmentModel treatment) {
        TreatmentAdapter.getInstance().addRecord(treatment, INSERT);
        return treatment;
    }

    /** Marks the record as uploaded, as a sync would. */
    public static void markSynced(DatabaseAdapter<?> adapter, String uid) {
        // The uid is wrapped in single quotes before it is passed. For example, uid abc reaches
        // updateSynced as 'abc'.
        adapter.updateSynced("'" + uid + "'");
    }
}
