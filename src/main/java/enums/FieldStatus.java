package enums;

/**
 * Stored by name in fields.status. FarmUtils.parseFieldStatus indexes values(), so keep this
 * order.
 */
public enum FieldStatus {
    DEFAULT, AVAILABLE, PARTIALLY_CULTIVATED, FULLY_CULTIVATED
}
