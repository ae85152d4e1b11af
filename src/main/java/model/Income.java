/*
 * Holds one income entry: name, type, amount, date text, notes, receipt number, customer name, two
 * specific-to flags, and links to category, field, planting and harvest. A harvest income can
 * carry its Harvest object. The flags and the customer name start non-null, so a new Income that
 * never sets them still binds text values.
 */
package model;

/**
 * A row of the "income" table, with its category, field, planting and harvest loaded when set.
 * type holds a HarvestType name. The flags start as "NO" and the customer name as "", because
 * setBindings binds them with bindString and a harvest income never sets the customer name.
 */
public class Income extends BaseModel {
    private String name;
    /**
     * Holds a HarvestType name as text.
     */
    private String type;
    private double amount;
    private String date;
    private String notes;
    private String receiptNumber;
    /**
     * specificToField and specificToPlanting start as "NO" until a setter changes them, and
     * customerName starts as "".
     */
    private String specificToField = "NO";
    private String customerName = "";
    private String specificToPlanting = "NO";
    /**
     * Linked objects, not uids. Null means no link of that kind.
     */
    private IncomeCategory incomeCategory;
    private FieldModel field;
    private Planting planting;
    private Harvest harvest;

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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getSpecificToField() {
        return specificToField;
    }

    public void setSpecificToField(String specificToField) {
        this.specificToField = specificToField;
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

    public IncomeCategory getIncomeCategory() {
        return incomeCategory;
    }

    public void setIncomeCategory(IncomeCategory incomeCategory) {
        this.incomeCategory = incomeCategory;
    }

    public FieldModel getField() {
        return field;
    }

    public void setField(FieldModel field) {
        this.field = field;
    }

    public Planting getPlanting() {
        return planting;
    }

    public void setPlanting(Planting planting) {
        this.planting = planting;
    }

    public Harvest getHarvest() {
        return harvest;
    }

    public void setHarvest(Harvest harvest) {
        this.harvest = harvest;
    }
}
