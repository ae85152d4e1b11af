/*
 * Mutable income bean, uploaded in a list by ApiService.postIncomes and read back from getIncomes.
 * Every field starts null or 0, and each setter stores its value without checks.
 */
package app.farm.model;

/**
 * Income as exchanged with the sync server. Category, field, planting and harvest are referenced
 * by uid.
 */
public class Income {
    private String uid;
    private String name;
    private String type;
    /**
     * Money is a double with about 15 significant digits, so 1234567.89 keeps its cents where a
     * float would round it to 1234567.875.
     */
    private double amount;
    private String date;
    /**
     * The receipt number is a string, so leading zeros and letters are kept.
     */
    private String receiptNumber;
    private String notes;
    /**
     * Uid of an income category, the record type that NamedRecord carries, which is separate from
     * the NamedItem expense categories.
     */
    private String incomeCategoryId;
    /**
     * specificToField goes with fieldId, and specificToPlanting goes with plantingId. Nothing here
     * keeps a flag and its uid in step.
     */
    private String specificToField;
    private String fieldId;
    /**
     * A free-text name, not a reference to another record.
     */
    private String customerName;
    private String specificToPlanting;
    private String plantingId;
    /**
     * Uid of a Harvest record. Unlike field and planting, it has no paired flag string.
     */
    private String harvestId;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getIncomeCategoryId() {
        return incomeCategoryId;
    }

    public void setIncomeCategoryId(String incomeCategoryId) {
        this.incomeCategoryId = incomeCategoryId;
    }

    public String getSpecificToField() {
        return specificToField;
    }

    public void setSpecificToField(String specificToField) {
        this.specificToField = specificToField;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getSpecificToPlanting() {
        return specificToPlanting;
    }

    public void setSpecificToPlanting(String specificToPlanting) {
        this.specificToPlanting = specificToPlanting;
    }

    public String getPlantingId() {
        return plantingId;
    }

    public void setPlantingId(String plantingId) {
        this.plantingId = plantingId;
    }

    public String getHarvestId() {
        return harvestId;
    }

    public void setHarvestId(String harvestId) {
        this.harvestId = harvestId;
    }
}
