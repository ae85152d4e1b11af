package enums;

/**
 * Unit a crop is harvested in, stored by name. FarmUtils.parseQuantityUnit indexes values(), so
 * keep this order.
 */
public enum HarvestUnit {
    DEFAULT, QUANTITY, BALES, BUNCHES, BUSHELS, DOZEN, GALLONS, GRAMS, KILOGRAMS, LITRES,
    OUNCES, PINTS, POUNDS, QUARTZ, TONNES, BOXES, SACKS, BASKETS, BARRELS
}
