/*
 * Wraps the Play Billing client for a game: the client is built and started at construction, and
 * once setup reports OK it fetches details for every registered product and checks purchases
 * already on the account. Products go into two lists: in-app items, which are acknowledged and
 * recorded as done in the activity's preferences, and consumables, which are consumed each time
 * they arrive. purchase launches the flow with details cached by the price query, and results
 * return through onPurchasesUpdated and onConsumeResponse, which report to the optional
 * PurchaseListener. Both setup queries read the lists only when setup finishes, so products must
 * be registered before then.
 */
package org.cocos2dx.cpp.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.mvp.handler.PurchaseListener;

public class PurchaseModel implements PurchasesUpdatedListener, ConsumeResponseListener {
    private Context context;
    /**
     * Product ids for one-time items; a purchase is classified by the first entry of its g() list,
     * and inAppList is always checked before consumeList, so an id in both lists takes the in-app
     * path.
     */
    private ArrayList<String> inAppList = new ArrayList<>();
    /**
     * Filled only by queryIAPPrice, and only for ids in inAppList; getPrice reads the prices and
     * purchase reads inapp_sku.
     */
    private HashMap<String, String> inapp_price = new HashMap<>();
    private HashMap<String, SkuDetails> inapp_sku = new HashMap<>();

    private ArrayList<String> consumeList = new ArrayList<>();
    private HashMap<String, String> consume_price = new HashMap<>();
    private HashMap<String, SkuDetails> consume_sku = new HashMap<>();

    /**
     * Maps each e() value sent for consumption to its product id so onConsumeResponse can name the
     * product; entries are added per consume and never removed.
     */
    private HashMap<String, String> consumedProduct = new HashMap<>();

    private PurchaseListener listener = null;
    private BillingClient mBillingClient;
    private SharedPreferences sPref;
    /**
     * Set by queryPurchasedIAP so that consuming leftover consumables is not reported;
     * onConsumeResponse clears it after any response.
     */
    private boolean hasConsumeFailure = false;

    public PurchaseModel(Context context) {
        this.context = context;
        init();
    }

    /**
     * Starts consumption with this object as the callback and records which product id the e()
     * value belongs to, for lookup in onConsumeResponse.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.b()
                .b(purchase.e())
                .a();
        mBillingClient.b(consumeParams, this);
        consumedProduct.put(purchase.e(), purchase.g().get(0));
    }

    private void init() {
        // This object is registered as the purchase-update listener, and the setup listener then
        // runs both queries.
        mBillingClient = BillingClient.d(context).c(this).b().a();
        mBillingClient.g(new BillingSetupListener());
        // context must be an Activity or this cast throws; mode 0 is private, and isPurchased
        // reads these preferences.
        sPref = ((Activity)context).getPreferences(0);
    }

    /**
     * Requests details for all registered ids in one inapp-type call; an id the store doesn't
     * return gets no entry, so getPrice falls back to its default and purchase does nothing for
     * it.
     */
    private void queryIAPPrice() {
        ArrayList<String> allProducts = new ArrayList<>();
        allProducts.addAll(inAppList);
        allProducts.addAll(consumeList);
        SkuDetailsParams.Builder builder = SkuDetailsParams.c();
        builder.b(allProducts).c("inapp");
        mBillingClient.f(builder.a(), new SkuDetailsResponseListener() {
            @Override
            public void a(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.d("cocos", "on sku details response");
                // On any non-OK result the caches stay empty, and nothing here retries.
                if (billingResult.a() != BillingClient.BillingResponseCode.OK)
                    return;

                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.c();
                        String price = skuDetails.b();
                        Log.d("cocos", "SKU: " +sku+ ", price: " +price);
                        if (inAppList.contains(sku)) {
                            inapp_price.put(sku, price);
                            inapp_sku.put(sku, skuDetails);
                        }
                        else if (consumeList.contains(sku)) {
                            consume_price.put(sku, price);
                            consume_sku.put(sku, skuDetails);
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks purchases already held: in-app ones are reported through onQuery, and consumable ones
     * are consumed again without notifying the listener.
     */
    private void queryPurchasedIAP() {
        mBillingClient.e("inapp", new PurchasesResponseListener() {
            @Override
            public void a(BillingResult result, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    Log.d("cocos", "skus: " + purchase.g().toString());
                    if (inAppList.contains(purchase.g().get(0))) {
                        if (listener != null) {
                            listener.onQuery(purchase.g().get(0));
                        }
                    }
                    else if (consumeList.contains(purchase.g().get(0))) {
                        // With several leftover consumables only one response is muted, because
                        // the flag is cleared after the first response that arrives.
                        hasConsumeFailure = true;
                        consumePurchase(purchase);
                    }
                }
            }
        });
    }

    /**
     * Acknowledges only when d() equals PURCHASED and h() is false; otherwise nothing is recorded
     * or reported.
     */
    private void successPurchase(Purchase purchase) {
        if (purchase.d() == Purchase.PurchaseState.PURCHASED && !purchase.h()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.b()
                            .b(purchase.e())
                            .a();

            mBillingClient.a(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void a(BillingResult billingResult) {

                    if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
                        SharedPreferences.Editor editor = sPref.edit();
                        // For an id gem_pack the key is DonePurchase_gem_pack with value true,
                        // written only after an OK acknowledgement.
                        editor.putString("DonePurchase_" +purchase.g().get(0), "true");
                        editor.apply();
                        if (listener != null) {
                            listener.onPurchaseSucceed(purchase.c(), purchase.a(), purchase.e(), purchase.g().get(0));
                        }
                    }
                }
            });
        }
    }

    /**
     * Registration only appends; duplicates are kept and don't change contains checks.
     */
    public void addConsumeProduct(String sku) {
        consumeList.add(sku);
    }

    public void addConsumeProduct(ArrayList<String> skus) {
        consumeList.addAll(skus);
    }

    public void addInAppProduct(String sku){
        inAppList.add(sku);
    }

    public void addInAppProduct(ArrayList<String> skus){
        inAppList.addAll(skus);
    }

    /**
     * Returns the cached price, in-app first, or the fixed default when the id is unknown or the
     * price query has not stored one.
     */
    public String getPrice(String sku) {
        String price = "Rp 0,-";
        if (inapp_price.containsKey(sku))
            price = inapp_price.get(sku);
        else if (consume_price.containsKey(sku))
            price = consume_price.get(sku);

        return price;
    }

    /**
     * Restores from the account: the first purchase whose id is in inAppList is marked done and
     * reported through onRestorePurchaseSucceed, and consumables listed before it are consumed and
     * reported unless the mute flag is still set; if no in-app id is found,
     * onRestorePurchaseFailed fires.
     */
    public void getPurchasedHistory() {
        mBillingClient.e("inapp", new PurchasesResponseListener() {
            @Override
            public void a(BillingResult billingResult, List<Purchase> purchases) {
                boolean hasValidId = false;

                for (Purchase purchase : purchases) {
                    if (inAppList.contains(purchase.g().get(0))) {
                        hasValidId = true;
                        SharedPreferences.Editor editor = sPref.edit();
                        editor.putString("DonePurchase_" +purchase.g().get(0), "true");
                        editor.apply();

                        if (listener != null) {
                            listener.onRestorePurchaseSucceed(purchase.g().get(0));
                        }

                        // Only one restore is reported per call, and purchases after it in the
                        // list are neither recorded nor consumed.
                        break;
                    }
                    if (consumeList.contains(purchase.g().get(0))) {
                        consumePurchase(purchase);
                    }
                }

                if (!hasValidId) {
                    if (listener != null) {
                        listener.onRestorePurchaseFailed();
                    }
                }
            }
        });
    }

    /**
     * Reads only local preferences; an id never recorded returns false.
     */
    public boolean isPurchased(String id) {
        return sPref.getString("DonePurchase_" +id, "false").equals("true");
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
            if (consumedProduct.containsKey(s) && !hasConsumeFailure) {
                if (listener != null) {
                    listener.onConsumeSucceed(consumedProduct.get(s));
                }
            }
        }
        else {
            if (consumedProduct.containsKey(s) && !hasConsumeFailure) {
                if (listener != null) {
                    listener.onConsumeFailed(consumedProduct.get(s));
                }
            }
        }

        // Cleared on every response so that the mute lasts for only one consume.
        hasConsumeFailure = false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.a() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if (inAppList.contains(purchase.g().get(0))) {
                    Log.d("cocos", "sukses purchase");
                    successPurchase(purchase);
                }
                else if (consumeList.contains(purchase.g().get(0))) {
                    Log.d("cocos", "sukses consume");
                    consumePurchase(purchase);
                }
            }
        } else if (billingResult.a() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            if (listener != null) {
                listener.onPurchaseOwned();
            }
        } else if (billingResult.a() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (listener != null) {
                listener.onPurchaseCanceled();
            }
        } else {
            if (listener != null) {
                listener.onPurchaseFailed();
            }
        }
    }

    /**
     * Uses details cached by queryIAPPrice and returns silently when none are cached, so no
     * callback fires; the outcome otherwise arrives in onPurchasesUpdated.
     */
    public void purchase(String id) {
        SkuDetails skuDetails = null;
        if (inapp_sku.containsKey(id)) {
            skuDetails = inapp_sku.get(id);
        } else if (consume_sku.containsKey(id)) {
            skuDetails = consume_sku.get(id);
        }

        if (skuDetails == null) return;

        BillingFlowParams billingFlowParams = BillingFlowParams.b()
                .b(skuDetails)
                .a();

        mBillingClient.c((Activity) context, billingFlowParams);
    }

    /**
     * May be null or replaced at any time, since every callback checks it when it fires.
     */
    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Setup callback: on OK runs the price query and the purchase check, and on any other result
     * neither runs and the listener hears nothing.
     */
    class BillingSetupListener implements BillingClientStateListener {
        @Override
        public void a(BillingResult billingResult) {
            if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
                // The BillingClient is ready. You can query purchases here.
                Log.d("cocos", "Billing Setup Finished");
                queryIAPPrice();
                queryPurchasedIAP();
            }
        }

        @Override
        public void b() {
            // Only logs the disconnect; nothing here restarts the client.
            Log.d("cocos", "Billing Service Disconnected");
        }
    }
}
