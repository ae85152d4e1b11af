/*
 * Mutable planting bean, uploaded in a list by ApiService.postPlantings and read back from
 * getPlantings. Every field starts null or 0, and each setter stores its value without checks.
 * Nothing here derives one field from another or validates the three uid links.
 */
package app.farm.model;

/**
 * Planting as exchanged with the sync server. Crop, variety and field are referenced by uid.
 */
public class Planting {
    private String uid;
    private String date;
    /**
     * A string of its own; this class neither reads nor updates the status of a FieldRecord.
     */
    private String plantedFieldStatus;
    /**
     * Kept as given, not computed from date plus the variety's daysToMaturity.
     */
    private String firstHarvestDate;
    /**
     * amount, estimatedYield and distance are floats with about seven significant digits, and no
     * unit is recorded for them here.
     */
    private float amount;
    private float estimatedYield;
    /**
     * A plain string; this class allows any status value.
     */
    private String status;
    /**
     * The four seed fields are free strings, and any of them may stay null.
     */
    private String seedCompany;
    private String seedType;
    private String seedLotNumber;
    private String seedOrigin;
    private String notes;
    /**
     * Uid strings of a CropProfile, a CropVariety and a FieldRecord. Nothing checks that the
     * variety's cropId equals this cropId.
     */
    private String cropId;
    private String cropVarietyId;
    private String fieldId;
    private float distance;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPlantedFieldStatus() {
        return plantedFieldStatus;
    }

    public void setPlantedFieldStatus(String plantedFieldStatus) {
        this.plantedFieldStatus = plantedFieldStatus;
    }

    public String getFirstHarvestDate() {
        return firstHarvestDate;
    }

    public void setFirstHarvestDate(String firstHarvestDate) {
        this.firstHarvestDate = firstHarvestDate;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getEstimatedYield() {
        return estimatedYield;
    }

    public void setEstimatedYield(float estimatedYield) {
        this.estimatedYield = estimatedYield;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSeedCompany() {
        return seedCompany;
    }

    public void setSeedCompany(String seedCompany) {
        this.seedCompany = seedCompany;
    }

    public String getSeedType() {
        return seedType;
    }

    public void setSeedType(String seedType) {
        this.seedType = seedType;
    }

    public String getSeedLotNumber() {
        return seedLotNumber;
    }

    public void setSeedLotNumber(String seedLotNumber) {
        this.seedLotNumber = seedLotNumber;
    }

    public String getSeedOrigin() {
        return seedOrigin;
    }

    public void setSeedOrigin(String seedOrigin) {
        this.seedOrigin = seedOrigin;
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

    public String getCropVarietyId() {
        return cropVarietyId;
    }

    public void setCropVarietyId(String cropVarietyId) {
        this.cropVarietyId = cropVarietyId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
