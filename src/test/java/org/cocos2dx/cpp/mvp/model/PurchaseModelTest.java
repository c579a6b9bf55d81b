/*
 * Runs PurchaseModel on the billing stubs under Robolectric. Each test seeds the static
 * BillingClient.heldPurchases, starts a model with start(), acts, then calls idle() so that the
 * answers the stub posted to the main looper reach the model. Results are read from the model's
 * state, from the held list and from calls.
 */
package org.cocos2dx.cpp.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.mvp.handler.PurchaseListener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseModelTest {
    // the stand-in store's catalog, stubs/products.properties
    private static final String IN_APP = "remove_ads";
    private static final String CONSUMABLE = "coins_100";
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);

    /**
     * Each entry is a callback name plus Arrays.toString of its arguments when there are any, e.g.
     * onConsumeSucceed[coins_100].
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // The list is static and shared by every client, so one test's purchases would otherwise
        // reach the next.
        BillingClient.heldPurchases.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A model as the game's Activity starts it; its listener records its calls. */
    private PurchaseModel start() {
        PurchaseModel model = new PurchaseModel(activity);
        model.addInAppProduct(IN_APP);
        model.addConsumeProduct(CONSUMABLE);
        // Every listener method is void, so returning null is enough; args is null for no-argument
        // calls, which record the bare name.
        model.setListener((PurchaseListener) Proxy.newProxyInstance(PurchaseListener.class.getClassLoader(),
                new Class<?>[] {PurchaseListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        // Delivers what the client posted while the model started, so start-up work ends before
        // the test acts.
        idle();
        return model;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Purchase paid(String token, String sku) {
        // Token t1 yields order-t1 and receipt-t1, as the onPurchaseSucceed entry expects.
        return new Purchase("order-" + token, "receipt-" + token, token, sku, Purchase.PurchaseState.PURCHASED);
    }

    @Test
    public void pricesComeFromTheCatalog() {
        PurchaseModel single = start();
        PurchaseModel listed = new PurchaseModel(activity);
        listed.addInAppProduct(new ArrayList<>(List.of(IN_APP)));
        listed.addConsumeProduct(new ArrayList<>(List.of(CONSUMABLE, "unknown")));
        idle();
        // Both ways of adding products give catalog prices; a sku absent from the catalog gets Rp
        // 0,-.
        assertEquals(List.of("Rp 15.000,-", "Rp 5.000,-", "Rp 15.000,-", "Rp 5.000,-", "Rp 0,-"), List.of(single.getPrice(IN_APP),
                single.getPrice(CONSUMABLE), listed.getPrice(IN_APP), listed.getPrice(CONSUMABLE), listed.getPrice("unknown")));
    }

    @Test
    public void ownedProductsAreReportedOrConsumedAtStart() {
        Purchase owned = paid("t1", IN_APP);
        BillingClient.heldPurchases.add(owned);
        BillingClient.heldPurchases.add(paid("t2", CONSUMABLE));
        start();
        // The held in-app purchase is reported by onQuery, while the held consumable is consumed
        // without a call.
        assertEquals(List.of("onQuery[remove_ads]"), calls);
        assertEquals(List.of(owned), BillingClient.heldPurchases);
    }

    @Test
    public void buyingAnInAppProduct() {
        PurchaseModel model = start();
        // Only one onPurchaseCanceled is expected, from the empty store's USER_CANCELED answer, so
        // the unknown sku starts no flow.
        model.purchase("unknown");
        model.purchase(IN_APP);
        idle();
        assertFalse(model.isPurchased(IN_APP));

        Purchase bought = paid("t1", IN_APP);
        BillingClient.heldPurchases.add(bought);
        // A held purchase now has the sku, so the flow answers ITEM_ALREADY_OWNED, which gives
        // onPurchaseOwned.
        model.purchase(IN_APP);
        idle();
        model.onPurchasesUpdated(OK, List.of(bought));
        idle();
        assertTrue(bought.h());
        assertTrue(model.isPurchased(IN_APP));
        // A fresh model that was never idled also sees ownership, so that state does not come from
        // a new store query.
        assertTrue(new PurchaseModel(activity).isPurchased(IN_APP));

        // One onPurchaseSucceed is expected, so the repeated update adds none; ITEM_NOT_OWNED with
        // a null list gives onPurchaseFailed.
        model.onPurchasesUpdated(OK, List.of(bought));
        model.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), null);
        idle();
        assertEquals(List.of("onPurchaseCanceled", "onPurchaseOwned",
                "onPurchaseSucceed[order-t1, receipt-t1, t1, remove_ads]", "onPurchaseFailed"), calls);
    }

    @Test
    public void buyingAConsumable() {
        PurchaseModel model = start();
        Purchase bought = paid("t2", CONSUMABLE);
        BillingClient.heldPurchases.add(bought);
        model.onPurchasesUpdated(OK, List.of(bought));
        idle();
        assertTrue(BillingClient.heldPurchases.isEmpty());

        // t3 is not held, so the consume answers ITEM_NOT_OWNED and onConsumeFailed follows.
        model.onPurchasesUpdated(OK, List.of(paid("t3", CONSUMABLE)));
        idle();
        assertEquals(List.of("onConsumeSucceed[coins_100]", "onConsumeFailed[coins_100]"), calls);
    }

    @Test
    public void restoringPurchases() {
        PurchaseModel model = start();
        BillingClient.heldPurchases.add(paid("t2", CONSUMABLE));
        // With only a consumable held, restoring finds no in-app product and reports
        // onRestorePurchaseFailed.
        model.getPurchasedHistory();
        idle();
        assertFalse(model.isPurchased(IN_APP));

        BillingClient.heldPurchases.add(paid("t1", IN_APP));
        model.getPurchasedHistory();
        idle();
        assertTrue(model.isPurchased(IN_APP));
        assertEquals(List.of("onRestorePurchaseFailed", "onConsumeSucceed[coins_100]",
                "onRestorePurchaseSucceed[remove_ads]"), calls);
    }
}
