/*
 * Holds one currency row in the form CurrencyXmlHandler writes it: namespace, the code as
 * mnemonic, the full name and fraction. It also holds cusip and localSymbol, with plain getters
 * and setters and a display label. DEFAULT_COMMODITY is one shared static that stays null until
 * assigned.
 */
package model;

/**
 * A row of the "commodities" table: one ISO 4217 currency. mnemonic is the currency code.
 */
public class Commodity extends BaseModel {
    /**
     * Commodity of the default currency, set by WalletApplication.setDefaultCurrency.
     */
    public static Commodity DEFAULT_COMMODITY;

    private String namespace;
    private String mnemonic;
    private String fullname;
    private String cusip;
    /**
     * Parsed as an int from the fraction attribute of the currency list.
     */
    private int fraction;
    /**
     * The importer writes 1 here for every currency.
     */
    private int quoteFlag;
    private String localSymbol;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getCusip() {
        return cusip;
    }

    public void setCusip(String cusip) {
        this.cusip = cusip;
    }

    public int getFraction() {
        return fraction;
    }

    public void setFraction(int fraction) {
        this.fraction = fraction;
    }

    public int getQuoteFlag() {
        return quoteFlag;
    }

    public void setQuoteFlag(int quoteFlag) {
        this.quoteFlag = quoteFlag;
    }

    public String getLocalSymbol() {
        return localSymbol;
    }

    public void setLocalSymbol(String localSymbol) {
        this.localSymbol = localSymbol;
    }

    /**
     * Label for currency lists, e.g. "USD - US Dollar".
     */
    public String getDisplayName() {
        // Example: mnemonic "EUR" and fullname "Euro" give "EUR - Euro". A null field prints as
        // "null".
        return mnemonic + " - " + fullname;
    }
}
