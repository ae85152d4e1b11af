package enums;

/**
 * FarmUtils.parseSpecificToField indexes values(), so keep this order.
 */
public enum SpecificToField {
    DEFAULT, NO, YES
}
