/*
 * Stand-in for Google Play Billing (com.android.billingclient), a service this build does not
 * include. Kept under the shrunk names BaseDrawerActivity uses. The client connects, finds no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package r1;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** PurchasesResponseListener. */
public interface f_2 {
    /** onQueryPurchasesResponse(BillingResult, List) */
    void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases);
}
