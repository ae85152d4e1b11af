package enums;

/**
 * Treatment type, stored by name in treatments.type. FarmUtils.parseInputCategory indexes
 * values(), so keep this order.
 */
public enum TreatmentType {
    DEFAULT, FERTILIZER, FUNGICIDE, HERBICIDE, INSECTICIDE, NUTRIENTS, OTHER
}
