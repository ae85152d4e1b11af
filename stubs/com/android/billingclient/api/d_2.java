/*
 * Stand-in for Google Play Billing (com.android.billingclient), a service this build does not
 * include. Kept under the shrunk names BaseDrawerActivity uses. The client connects, finds no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package com.android.billingclient.api;

/** BillingResult. */
public class d_2 {
    static final int SERVICE_DISCONNECTED = -1;
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_NOT_OWNED = 8;

    private final int responseCode;

    d_2(int responseCode) {
        this.responseCode = responseCode;
    }

    /** getResponseCode() */
    public int b() {
        return responseCode;
    }
}
