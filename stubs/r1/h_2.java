/*
 * Stand-in for Google Play Billing (com.android.billingclient), a service this build does not
 * include. Kept under the shrunk names BaseDrawerActivity uses. The client connects, finds no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package r1;

/** QueryPurchasesParams. */
public class h_2 {
    private final String productType;

    private h_2(String productType) {
        this.productType = productType;
    }

    /** QueryPurchasesParams.Builder. */
    public static class Builder {
        private String productType;

        /** setProductType(String) */
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /** build() */
        public h_2 a() {
            return new h_2(productType);
        }
    }

    /** newBuilder() */
    public static Builder a() {
        return new Builder();
    }
}
