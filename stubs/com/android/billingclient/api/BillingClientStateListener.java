// Stand-in for the Play billing client: a store that takes no payment.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    /** The connection is set up. */
    void a(BillingResult billingResult);

    /** The connection is lost. */
    void b();
}
