// Stand-in for the Play billing client: a store that takes no payment.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
