package model;

/**
 * Holds the default currency code, set by WalletApplication.setDefaultCurrency.
 */
public class Money {
    public static String DEFAULT_CURRENCY_CODE = "USD";
}
