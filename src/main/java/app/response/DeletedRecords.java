/*
 * Carries eleven lists of DeletableRecord, each for one table, and a marker string. It declares no
 * constructor or setters, so its fields can only be filled from outside by field access, and any
 * list the server leaves out stays null. Each list has the type that DatabaseAdapter.deleteBulk
 * takes, so a caller can hand one straight to the matching table's adapter, after checking it for
 * null.
 */
package app.response;

import java.util.List;

import records.DeletableRecord;

/**
 * Server deletions since the last delete marker, one uid list per table.
 */
public class DeletedRecords {
    private List<DeletableRecord> fields;
    private List<DeletableRecord> cropVarieties;
    private List<DeletableRecord> crops;
    private List<DeletableRecord> expenseCategories;
    private List<DeletableRecord> incomeCategories;
    private List<DeletableRecord> incomes;
    private List<DeletableRecord> expenses;
    private List<DeletableRecord> treatments;
    private List<DeletableRecord> plantings;
    private List<DeletableRecord> tasks;
    private List<DeletableRecord> harvests;
    /**
     * Null when never filled, like every field here, since nothing in the class assigns it.
     */
    private String syncMarker;

    public List<DeletableRecord> getFields() {
        return fields;
    }

    public List<DeletableRecord> getCropVarieties() {
        return cropVarieties;
    }

    public List<DeletableRecord> getCrops() {
        return crops;
    }

    public List<DeletableRecord> getExpenseCategories() {
        return expenseCategories;
    }

    public List<DeletableRecord> getIncomeCategories() {
        return incomeCategories;
    }

    public List<DeletableRecord> getIncomes() {
        return incomes;
    }

    public List<DeletableRecord> getExpenses() {
        return expenses;
    }

    public List<DeletableRecord> getTreatments() {
        return treatments;
    }

    public List<DeletableRecord> getPlantings() {
        return plantings;
    }

    public List<DeletableRecord> getTasks() {
        return tasks;
    }

    public List<DeletableRecord> getHarvests() {
        return harvests;
    }

    public String getSyncMarker() {
        return syncMarker;
    }
}
