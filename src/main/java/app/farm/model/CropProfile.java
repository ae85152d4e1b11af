/*
 * Mutable crop bean, uploaded in a list by ApiService.postCrops and read back inside CropSyncPage
 * from getCrops. Fields start null, and the setters store their values without checks.
 */
package app.farm.model;

/**
 * Crop as sent to and received from the sync server.
 */
public class CropProfile {
    private String uid;
    private String name;
    /**
     * A free string; this class fixes no set of units.
     */
    private String harvestUnit;
    private String notes;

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
