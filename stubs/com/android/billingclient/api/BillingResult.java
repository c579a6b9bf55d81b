// Stand-in for the Play billing client: a store that takes no payment.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code, one of BillingClient.BillingResponseCode. */
    public int a() {
        return responseCode;
    }
}
