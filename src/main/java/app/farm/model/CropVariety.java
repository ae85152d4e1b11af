/*
 * Mutable variety bean, uploaded in a list by ApiService.postCropVarieties and read back inside
 * CropVarietySyncPage from getCropVarieties. Each setter stores its value without checks.
 */
package app.farm.model;

/**
 * Crop variety as exchanged with the sync server. The crop is referenced by its uid.
 */
public class CropVariety {
    private String uid;
    private String name;
    /**
     * Light profile and field type are plain strings, and this class does not limit them to any
     * set of values.
     */
    private String lightProfile;
    private String fieldType;
    /**
     * Both counts are ints that default to 0, so a variety whose counts were never set reports 0
     * days for each.
     */
    private int daysToMaturity;
    private int harvestWindow;
    private String notes;
    /**
     * Holds the uid string of a CropProfile record; this class does not check that the crop
     * exists.
     */
    private String cropId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCropId() {
        return cropId;
    }

    public void setCropId(String cropId) {
        this.cropId = cropId;
    }
}
