/*
 * Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient), a service this
 * build does not include: names the subscription product and plan a purchase is started for. See a_2.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private final String productId;
    private final String basePlanId;

    private BillingFlowParams(String productId, String basePlanId) {
        this.productId = productId;
        this.basePlanId = basePlanId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;
        private String basePlanId;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setBasePlanId(String basePlanId) {
            this.basePlanId = basePlanId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productId, basePlanId);
        }
    }
}
