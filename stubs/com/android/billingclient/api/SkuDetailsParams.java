// Stand-in for the Play billing client: a store that takes no payment.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;

        public Builder b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        /** The product type; this store sells in-app products alone. */
        public Builder c(String productType) {
            // The type is dropped, and a() builds without it, unlike the Play Billing Library,
            // which throws.
            return this;
        }

        public SkuDetailsParams a() {
            return new SkuDetailsParams(skus);
        }
    }
}
