package enums;

/**
 * FarmUtils.parseSpecificToPlanting indexes values(), so keep this order.
 */
public enum SpecificToPlanting {
    DEFAULT, NO, YES
}
