// Stand-in for the Play billing client: a store that takes no payment.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String token;

    private AcknowledgePurchaseParams(String token) {
        this.token = token;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder b(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        /**
         * Builds even with no token set, unlike the Play Billing Library, whose build throws.
         */
        public AcknowledgePurchaseParams a() {
            return new AcknowledgePurchaseParams(token);
        }
    }
}
