/*
 * Holds one expense: name, type, amount, date text, notes, receipt number, two specific-to flags,
 * and links to its category, field and planting. Every field is set through plain setters with no
 * checks. Unlike Income, the flags have no start value, so they stay null until set.
 */
package model;

/**
 * A row of the "expenses" table, with its category, field and planting loaded when set. type
 * holds a ViewGrouping name.
 */
public class ExpenseModel extends BaseModel {
    private String name;
    private String type;
    /**
     * A double amount, 0 until set. The date is kept as text in whatever form the caller supplies.
     */
    private double amount;
    private String date;
    private String notes;
    private String receiptNumber;
    /**
     * Expected to hold SpecificToField and SpecificToPlanting names, whose values are DEFAULT, NO
     * and YES.
     */
    private String specificToField;
    private String specificToPlanting;
    /**
     * Linked objects, not uids. Null means the expense is not tied to a category, field or
     * planting.
     */
    private ExpenseCategoryModel expenseCategory;
    private FieldModel field;
    private Planting planting;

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

    public String getSpecificToPlanting() {
        return specificToPlanting;
    }

    public void setSpecificToPlanting(String specificToPlanting) {
        this.specificToPlanting = specificToPlanting;
    }

    public ExpenseCategoryModel getExpenseCategory() {
        return expenseCategory;
    }

    public void setExpenseCategory(ExpenseCategoryModel expenseCategory) {
        this.expenseCategory = expenseCategory;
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
}
