package enums;

/**
 * Row kind passed by name to FarmUtils.populateSpinnerFromCursor.
 */
public enum EntityType {
    FIELDS, CROPS, CATEGORIES
}
