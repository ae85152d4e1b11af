/*
 * Carries one planting as a bean whose fields the caller fills in, plus two derived labels.
 * getName builds text from the loaded crop and variety, and toString starts from getName and adds
 * the field and date. A change to the name format therefore also changes every spinner label built
 * from it.
 */
package model;

/**
 * A row of the "plantings" table, with its crop, variety and field loaded when set. status holds
 * a PlantingStatus name and plantedFieldStatus a CultivationLevel name.
 */
public class Planting extends BaseModel {
    /**
     * Planting date as text. toString appends it unchanged, without parsing or formatting it.
     */
    private String date;
    private Crop crop;
    private CropVariety cropVariety;
    private FieldModel field;
    private String plantedFieldStatus;
    private String firstHarvestDate;
    private float amount;
    private float estimatedYield;
    private String status;
    private String seedCompany;
    private String seedType;
    private String seedLotNumber;
    private String seedOrigin;
    private String notes;
    private float distance;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(Crop crop) {
        this.crop = crop;
    }

    public CropVariety getCropVariety() {
        return cropVariety;
    }

    public void setCropVariety(CropVariety cropVariety) {
        this.cropVariety = cropVariety;
    }

    public FieldModel getField() {
        return field;
    }

    public void setField(FieldModel field) {
        this.field = field;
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

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Display name: the crop, then the variety in parentheses, e.g. "Tomato (Roma)". Parts that are
     * not loaded are left out.
     */
    public String getName() {
        StringBuilder name = new StringBuilder();
        // A crop whose name is null counts as not loaded. With no crop and no variety, the method
        // returns the empty string, never null.
        if (crop != null && crop.getName() != null) {
            name.append(crop.getName());
        }
        if (cropVariety != null && cropVariety.getName() != null) {
            // The space goes in only after a crop name. A variety with no crop gives "(Roma)" with
            // no leading space.
            if (name.length() > 0) {
                name.append(' ');
            }
            // The parentheses come from here, so the variety name itself should not carry any.
            name.append('(').append(cropVariety.getName()).append(')');
        }
        return name.toString();
    }

    /**
     * Spinner label (FarmUtils.populatePlantingSpinner): the name, the field in brackets and the
     * planting date, e.g. "Tomato (Roma) [North Field] - 2024-03-01". The field and date tell
     * apart plantings of the same variety.
     */
    @Override
    public String toString() {
        // Starts from getName, which may be empty. A planting with only a field loaded then gives
        // " [North Field]", with a leading space.
        StringBuilder label = new StringBuilder(getName());
        if (field != null && field.getName() != null) {
            label.append(" [").append(field.getName()).append(']');
        }
        // An empty date is skipped like a null one, so the label never ends in a bare " - ".
        if (date != null && !date.isEmpty()) {
            label.append(" - ").append(date);
        }
        return label.toString();
    }
}
