package enums;

/**
 * Stored by name in plantings.status. FarmUtils.parseCropStatus indexes values(), so keep this
 * order.
 */
public enum PlantingStatus {
    PLANTED, HARVESTED
}
