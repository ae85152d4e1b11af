/*
 * Stand-in for Google Play Billing (com.android.billingclient), a service this build does not
 * include. Kept under the shrunk names BaseDrawerActivity uses. The client connects, finds no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package r1;

/** AcknowledgePurchaseResponseListener. */
public interface b_2 {
    /** onAcknowledgePurchaseResponse(BillingResult) */
    void a(com.android.billingclient.api.d_2 billingResult);
}
