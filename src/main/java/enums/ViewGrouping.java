package enums;

/**
 * Expense type, stored by name in expenses.type. FarmUtils.parseViewGrouping indexes values(), so
 * keep this order.
 */
public enum ViewGrouping {
    DEFAULT, CATEGORY, OTHER
}
