/*
 * Plain bean sent as the body of ApiService.requestFarmProfile and ApiService.postAccountSettings.
 * Both fields start null, and the setters store their values without checks.
 */
package app.farm.model;

/**
 * Request body for the farm profile calls.
 */
public class AccountSettings {
    private String subscriptionToken;
    private String currencyCode;

    public String getSubscriptionToken() {
        return subscriptionToken;
    }

    public void setSubscriptionToken(String subscriptionToken) {
        this.subscriptionToken = subscriptionToken;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
