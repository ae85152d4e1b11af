/*
 * Holds one crop variety: its name, its Crop object, its light profile and field type as text, two
 * day counts and notes. The setters store values as given, with no checks.
 */
package model;

/**
 * A row of the "crop_varieties" table, with its crop loaded.
 */
public class CropVariety extends BaseModel {
    private String name;
    /**
     * The whole Crop object, not its uid. The uid is reached through getCrop().getUid() and is
     * null-unsafe when no crop is set.
     */
    private Crop crop;
    /**
     * Holds a LightProfile name, and fieldType below holds a FieldType name, both as plain text.
     */
    private String lightProfile;
    private String fieldType;
    /**
     * daysToMaturity and harvestWindow are whole days and stay 0 until set.
     */
    private int daysToMaturity;
    private int harvestWindow;
    private String notes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(Crop crop) {
        this.crop = crop;
    }

    public String getLightProfile() {
        return lightProfile;
    }

    public void setLightProfile(String lightProfile) {
        this.lightProfile = lightProfile;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public int getDaysToMaturity() {
        return daysToMaturity;
    }

    public void setDaysToMaturity(int daysToMaturity) {
        this.daysToMaturity = daysToMaturity;
    }

    public int getHarvestWindow() {
        return harvestWindow;
    }

    public void setHarvestWindow(int harvestWindow) {
        this.harvestWindow = harvestWindow;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
