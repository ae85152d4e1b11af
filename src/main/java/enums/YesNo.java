package enums;

/**
 * FarmUtils.parseYesNo indexes values(), so keep this order.
 */
public enum YesNo {
    DEFAULT, NO, YES
}
