// Stand-in for the Play billing client: a store that takes no payment.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void a(BillingResult billingResult);
}
