/*
 * Stand-in for Google Play Billing (com.android.billingclient), a service this build does not
 * include. Kept under the shrunk names BaseDrawerActivity uses. The client connects, finds no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;

/** BillingClient. */
public class a_2 {

    /** BillingClient.Builder. */
    public static class Builder {
        private r1.g_2 listener;

        Builder(Context context) {
        }

        /** enablePendingPurchases() */
        public Builder b() {
            return this;
        }

        /** setListener(PurchasesUpdatedListener) */
        public Builder c(r1.g_2 listener) {
            this.listener = listener;
            return this;
        }

        /** build() */
        public a_2 a() {
            return new a_2();
        }
    }

    private boolean connected;

    /** newBuilder(Context) */
    public static Builder e(Context context) {
        return new Builder(context);
    }

    /** startConnection(BillingClientStateListener): always connects. */
    public void h(r1.d_2 listener) {
        connected = true;
        listener.a(new d_2(d_2.OK));
    }

    /** queryPurchasesAsync(QueryPurchasesParams, PurchasesResponseListener): no purchases. */
    public void g(r1.h_2 params, r1.f_2 listener) {
        listener.a(new d_2(connected ? d_2.OK : d_2.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
    }

    /** acknowledgePurchase(AcknowledgePurchaseParams, AcknowledgePurchaseResponseListener): there is nothing to acknowledge. */
    public void a(r1.a_2 params, r1.b_2 listener) {
        if (listener != null) {
            listener.a(new d_2(d_2.ITEM_NOT_OWNED));
        }
    }

    /**
     * launchBillingFlow(Activity, BillingFlowParams), used by SubscriptionActivity: no purchase can
     * be made here, so it answers BILLING_UNAVAILABLE and nothing is bought.
     */
    public d_2 launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
        return new d_2(d_2.BILLING_UNAVAILABLE);
    }

    /** endConnection() */
    public void b() {
        connected = false;
    }
}
