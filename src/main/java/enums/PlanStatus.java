package enums;

/**
 * Stored by name in plan_status. FarmUtils.parseTaskStatus maps DONE to index 0 and PLANNED to 1.
 */
public enum PlanStatus {
    DONE, PLANNED
}
