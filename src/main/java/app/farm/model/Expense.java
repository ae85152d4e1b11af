/*
 * Mutable expense bean, uploaded in a list by ApiService.postExpenses and read back inside
 * ExpenseSyncPage from getExpenses. Every field starts null or 0, and each setter stores its value
 * without checks, so links and flags are only as consistent as the code that fills them.
 */
package app.farm.model;

/**
 * Expense as exchanged with the sync server. Category, field and planting are referenced by uid.
 */
public class Expense {
    private String uid;
    private String name;
    private String type;
    /**
     * Money is a double, unlike the float amounts of treatments and plantings. A double keeps
     * about 15 significant digits, though decimal cents such as 0.1 still have no exact binary
     * form.
     */
    private double amount;
    private String date;
    private String receiptNumber;
    private String notes;
    /**
     * Uid of an expense category, the record type that NamedItem carries.
     */
    private String expenseCategoryId;
    /**
     * Each flag string is paired with the uid that follows it: specificToField with fieldId, and
     * specificToPlanting with plantingId. The class does not enforce the pairing.
     */
    private String specificToField;
    private String fieldId;
    private String specificToPlanting;
    private String plantingId;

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

    public String getExpenseCategoryId() {
        return expenseCategoryId;
    }

    public void setExpenseCategoryId(String expenseCategoryId) {
        this.expenseCategoryId = expenseCategoryId;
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
}
