/*
 * Holds one crop: its name, its harvest unit and notes, with the uid and sync status from
 * BaseModel.
 */
package model;

/**
 * A row of the "crops" table.
 */
public class Crop extends BaseModel {
    private String name;
    /**
     * Text, expected to be a HarvestUnit name, since that enum is stored by name.
     */
    private String harvestUnit;
    private String notes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHarvestUnit() {
        return harvestUnit;
    }

    public void setHarvestUnit(String harvestUnit) {
        this.harvestUnit = harvestUnit;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
