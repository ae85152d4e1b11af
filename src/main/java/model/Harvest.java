/*
 * Holds one harvest: its date as text, its Planting object, the amounts gathered and rejected,
 * batch number, quality, final flag, notes, unit cost and income. Each value is set separately by
 * the caller. Nothing here derives one from another.
 */
package model;

/**
 * A row of the "harvests" table, with its planting loaded.
 */
public class Harvest extends BaseModel {
    private String date;
    private Planting planting;
    /**
     * amount and amountRejected are floats, while unitCost and amountIncome are doubles. All start
     * at 0.
     */
    private float amount;
    private String batchNo;
    /**
     * harvestQuality and harvestFinal are free text with no enum bound to them here.
     */
    private String harvestQuality;
    private String harvestFinal;
    private String notes;
    private float amountRejected;
    private double unitCost;
    private double amountIncome;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Planting getPlanting() {
        return planting;
    }

    public void setPlanting(Planting planting) {
        this.planting = planting;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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
