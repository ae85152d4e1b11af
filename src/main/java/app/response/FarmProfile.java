/*
 * Carries eleven strings and one boolean, read through getters only. With no constructor or
 * setters, the fields are filled from outside by field access; LoginResponse holds one of these as
 * its profile.
 */
package app.response;

/**
 * Farm, user and subscription details returned by the server.
 */
public class FarmProfile {
    private String farmName;
    private String farmContact;
    private String farmCountry;
    private String userName;
    private String userStatus;
    private String userEmail;
    private String userAvatar;
    private String userRole;
    private String userPermissions;
    private String subscriptionStatus;
    private String defaultCurrency;
    /**
     * A primitive, so it reads false when never filled, while the strings read null; the class
     * does not tie it to subscriptionStatus.
     */
    private boolean subscriptionActive;

    public String getFarmName() {
        return farmName;
    }

    public String getFarmContact() {
        return farmContact;
    }

    public String getFarmCountry() {
        return farmCountry;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getUserPermissions() {
        return userPermissions;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public boolean isSubscriptionActive() {
        return subscriptionActive;
    }
}
