/*
 * Stand-in for Google Play Billing (com.android.billingclient), a service this build does not
 * include. Kept under the shrunk names BaseDrawerActivity uses. The client connects, finds no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package r1;

/** AcknowledgePurchaseParams. */
public class a_2 {
    private final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** AcknowledgePurchaseParams.Builder. */
    public static class Builder {
        private String purchaseToken;

        /** setPurchaseToken(String) */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build() */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }

    /** newBuilder() */
    public static Builder b() {
        return new Builder();
    }
}
