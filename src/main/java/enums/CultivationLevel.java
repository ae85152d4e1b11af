package enums;

/**
 * How much of a field a planting takes. FarmUtils.parseCultivationLevel indexes values(), so keep
 * this order.
 */
public enum CultivationLevel {
    DEFAULT, PARTIALLY_CULTIVATED, FULLY_CULTIVATED
}
