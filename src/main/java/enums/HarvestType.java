package enums;

/**
 * Income type, stored by name in income.type. FarmUtils.parseReportGroup indexes values(), so keep
 * this order.
 */
public enum HarvestType {
    DEFAULT, CATEGORY, HARVEST, OTHER
}
