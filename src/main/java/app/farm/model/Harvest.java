/*
 * Mutable harvest bean, uploaded in a list by ApiService.postHarvests and read back inside
 * HarvestSyncPage from getHarvests. Each setter stores its value without checks, and no field is
 * computed from another.
 */
package app.farm.model;

/**
 * Harvest as exchanged with the sync server. The planting is referenced by its uid.
 */
public class Harvest {
    private String uid;
    private String date;
    private String batchNo;
    /**
     * Quality and the final marker are plain strings; this class gives them no fixed values.
     */
    private String harvestQuality;
    private String harvestFinal;
    /**
     * Quantities are floats, while the money fields below are doubles. amountRejected is stored
     * apart from amount, so this class does not decide whether amount includes the rejected part.
     */
    private float amount;
    private String notes;
    private String plantingId;
    private float amountRejected;
    /**
     * unitCost and amountIncome are set independently. With amount 10 and unitCost 2.5, the class
     * does not fill amountIncome with 25; it keeps whatever setAmountIncome was given, or 0.
     */
    private double unitCost;
    private double amountIncome;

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

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getHarvestQuality() {
        return harvestQuality;
    }

    public void setHarvestQuality(String harvestQuality) {
        this.harvestQuality = harvestQuality;
    }

    public String getHarvestFinal() {
        return harvestFinal;
    }

    public void setHarvestFinal(String harvestFinal) {
        this.harvestFinal = harvestFinal;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPlantingId() {
        return plantingId;
    }

    public void setPlantingId(String plantingId) {
        this.plantingId = plantingId;
    }

    public float getAmountRejected() {
        return amountRejected;
    }

    public void setAmountRejected(float amountRejected) {
        this.amountRejected = amountRejected;
    }

    public double getUnitCost() {
        return unitCost;
    }

    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
    }

    public double getAmountIncome() {
        return amountIncome;
    }

    public void setAmountIncome(double amountIncome) {
        this.amountIncome = amountIncome;
    }
}
