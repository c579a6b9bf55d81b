// Stand-in for the Play billing client: a store that takes no payment.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {
    /** The purchases that this account holds, shared by every client; nothing here adds to it. */
    public static final List<Purchase> heldPurchases = new ArrayList<>();

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder c(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Allows pending purchases. */
        public Builder b() {
            return this;
        }

        /**
         * Builds with or without a listener or b(), unlike the Play Billing Library, whose build
         * throws when either is missing.
         */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    // Every answer comes later, on the main thread.
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder d(Context context) {
        return new Builder();
    }

    /** Starts the connection. */
    public void g(BillingClientStateListener stateListener) {
        // Always answers OK and never calls b() on the state listener, so a lost connection never
        // happens here.
        main.post(() -> stateListener.a(new BillingResult(BillingResponseCode.OK)));
    }

    /** Details of the asked skus that the catalog, products.properties, sells. */
    public void f(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        Properties catalog = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("/products.properties")) {
            catalog.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalog.containsKey(sku)) {
                details.add(new SkuDetails(sku, catalog.getProperty(sku)));
            }
        }
        main.post(() -> detailsListener.a(new BillingResult(BillingResponseCode.OK), details));
    }

    /** The purchases held. */
    public void e(String productType, PurchasesResponseListener purchasesListener) {
        // productType is ignored: every held purchase, consumable or not, comes back whatever type
        // is asked.
        main.post(() -> purchasesListener.a(new BillingResult(BillingResponseCode.OK), new ArrayList<>(heldPurchases)));
    }

    /** The purchase flow, unpaid: it ends owned when a held purchase has the sku, else canceled. */
    public BillingResult c(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.c();
        boolean owned = heldPurchases.stream().anyMatch(purchase -> purchase.g().contains(sku));
        int code = owned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void a(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        main.post(() -> {
            Purchase purchase = held(params.token);
            if (purchase != null) {
                purchase.acknowledged = true;
            }
            ackListener.a(new BillingResult(code(purchase)));
        });
    }

    /** Consumes a held purchase: it leaves the list. */
    public void b(ConsumeParams params, ConsumeResponseListener consumeListener) {
        main.post(() -> {
            Purchase purchase = held(params.token);
            heldPurchases.remove(purchase);
            consumeListener.onConsumeResponse(new BillingResult(code(purchase)), params.token);
        });
    }

    private static Purchase held(String token) {
        return heldPurchases.stream().filter(purchase -> purchase.e().equals(token)).findFirst().orElse(null);
    }

    private static int code(Purchase held) {
        return held != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    }
}
