/*
 * Callbacks for the outcomes of product queries, purchases, consumption and restores; success
 * callbacks carry the sku, and a successful purchase also carries its order id, receipt and token.
 */
package org.cocos2dx.cpp.mvp.handler;

/** What PurchaseModel tells the game; the game's code hands it in through setListener. */
public interface PurchaseListener {
    void onQuery(String sku);

    void onPurchaseSucceed(String orderId, String receipt, String token, String sku);

    void onPurchaseOwned();

    void onPurchaseCanceled();

    void onPurchaseFailed();

    void onConsumeSucceed(String sku);

    void onConsumeFailed(String sku);

    void onRestorePurchaseSucceed(String sku);

    void onRestorePurchaseFailed();
}
