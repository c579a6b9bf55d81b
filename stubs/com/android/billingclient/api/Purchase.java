// Stand-in for the Play billing client: a store that takes no payment.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String orderId;
    private final String receipt;
    private final String token;
    private final String sku;
    private final int state;
    /**
     * BillingClient.a() sets this on the held object itself; the library never changes a Purchase
     * it has returned.
     */
    boolean acknowledged;

    public Purchase(String orderId, String receipt, String token, String sku, int state) {
        this.orderId = orderId;
        this.receipt = receipt;
        this.token = token;
        this.sku = sku;
        this.state = state;
    }

    public String c() {
        return orderId;
    }

    public String a() {
        return receipt;
    }

    public String e() {
        return token;
    }

    public List<String> g() {
        return List.of(sku);
    }

    public int d() {
        return state;
    }

    public boolean h() {
        return acknowledged;
    }
}
