package enums;

/**
 * FarmUtils.parseYesNoOption indexes values(), so keep this order.
 */
public enum YesNoOption {
    DEFAULT, NO, YES
}
