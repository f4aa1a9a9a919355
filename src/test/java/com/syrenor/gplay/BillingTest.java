/*
 * Tests the billing path the engine uses: calls go into ApolloBilling and answers are read back
 * from the "Engine" log as native call strings. Before each test, d is reset and given one inapp
 * product and one subscription. The game activity is set up, and the store is initialized and
 * queried for products. The log is then cleared so each test's last() sees only its own answers.
 * Purchases depend on d.setNextPurchasePaid() beforehand, and the last argument of each answer is
 * the result code the tests compare.
 */
package com.syrenor.gplay;

import com.android.billingclient.api.d;
import com.syrenor.EngineCalls;
import com.syrenor.lib.ApolloBilling;
import com.syrenor.matchgame.GoogleGameDiaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The store as the engine uses it: through ApolloBilling, answers in the engine's log.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
    @Before
    public void connect() throws Exception
    {
        d.reset();
        // The expected realPrice values imply the amount is divided by 1,000,000: 990000 gives
        // 0.99 and 4990000 gives 4.99.
        d.addProduct("coins_100", "inapp", "$0.99", 990000, "USD", "100 coins", "A pile of coins");
        d.addProduct("vip_subscription", "subs", "$4.99", 4990000, "USD", "VIP", "Every week");
        // The game activity is set up before marketInitialize, and the assertion below expects
        // initialization to finish with request id 1 and result 0.
        Robolectric.buildActivity(GoogleGameDiaryActivity.class).setup();
        ApolloBilling.marketInitialize(1);
        assertEquals("nativeMarketInitializeFinished(1, 0)", last("nativeMarketInitializeFinished"));
        assertEquals(0, ApolloBilling.marketStatus());
        ApolloBilling.marketRequestProducts(2, new String[] {"coins_100", "vip_subscription"});
        String products = last("nativeMarketProductsResponse");
        // Only the ends of the answer are checked for the first product, leaving its middle fields
        // free.
        assertTrue(products, products.startsWith("nativeMarketProductsResponse(2, [ItemDetails{sku=coins_100, price=$0.99, realPrice=0.99, "));
        assertTrue(products, products.endsWith("ItemDetails{sku=vip_subscription, price=$4.99, realPrice=4.99, title=VIP, description=Every week, currency=USD, owned=false}], true)"));
        // Clearing the log here means last() in a test never returns an answer produced during
        // setup.
        ShadowLog.reset();
    }

    /**
     * Returns null when the call never happened. engine() first lets both threads settle.
     */
    private static String last(String call) throws InterruptedException
    {
        List<String> calls = EngineCalls.engine(call);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * Marks the next purchase paid, then expects result code 0 at the end of the answer.
     */
    private static void buy(long requestId, String sku) throws InterruptedException
    {
        d.setNextPurchasePaid();
        ApolloBilling.marketRequestPurchase(requestId, sku, "payload-" + requestId);
        assertTrue(last("nativeMarketPurchaseResponse").endsWith(", 0)"));
    }

    @Test
    public void purchaseIsCanceledPaidOrRefused() throws Exception
    {
        // Without setNextPurchasePaid the purchase comes back with result 1, a null orderId, null
        // JSON and null signature, but still carries its payload.
        ApolloBilling.marketRequestPurchase(3, "coins_100", "p3");
        assertEquals("nativeMarketPurchaseResponse(3, PurchaseDetails{sku=coins_100, orderId=null, storeType=1, "
                + "originalJson=null, signature=null, payload=p3}, 1)", last("nativeMarketPurchaseResponse"));

        d.setNextPurchasePaid();
        ApolloBilling.marketRequestPurchase(4, "coins_100", "p4");
        String paid = last("nativeMarketPurchaseResponse");
        assertTrue(paid, paid.startsWith("nativeMarketPurchaseResponse(4, PurchaseDetails{sku=coins_100, orderId=GPA."));
        // A paid purchase carries an order id starting "GPA." and JSON with purchaseState 1.
        assertTrue(paid, paid.contains("\"purchaseState\":1") && paid.endsWith(", 0)"));

        // Still owned: buying it again is refused.
        d.setNextPurchasePaid();
        ApolloBilling.marketRequestPurchase(5, "coins_100", "p5");
        assertTrue(last("nativeMarketPurchaseResponse").endsWith("payload=p5}, 4)"));

        // A sku that was never added gives result 2.
        ApolloBilling.marketRequestPurchase(6, "never_listed", "p6");
        assertTrue(last("nativeMarketPurchaseResponse").startsWith("nativeMarketPurchaseResponse(6, PurchaseDetails{sku=never_listed,"));
        assertTrue(last("nativeMarketPurchaseResponse").endsWith(", 2)"));
    }

    @Test
    public void ownedPurchasesAreListedConsumedAndAcknowledged() throws Exception
    {
        buy(3, "coins_100");
        buy(4, "vip_subscription");
        ApolloBilling.marketRequestActivePurchases(5);
        String active = last("nativeMarketActivePurchasesResponse");
        // Both owned products are listed, the inapp one first, and the list ends with true.
        assertTrue(active, active.startsWith("nativeMarketActivePurchasesResponse(5, [PurchaseDetails{sku=coins_100,"));
        assertTrue(active, active.contains("PurchaseDetails{sku=vip_subscription,") && active.endsWith(", true)"));

        ApolloBilling.marketConsumeProduct(6, "coins_100", "order");
        assertTrue(last("nativeMarketConsumeResponse").endsWith(", 0)"));
        ApolloBilling.marketConsumeProduct(7, "coins_100", "order");
        // A second consume of the same product gives result 3, since the first one removed it.
        assertTrue(last("nativeMarketConsumeResponse").endsWith(", 3)"));

        // Consuming the subscription reports 0, but the following checks show it is still owned
        // and no longer listed as active.
        ApolloBilling.marketConsumeProduct(8, "vip_subscription", "order");
        assertTrue(last("nativeMarketConsumeResponse").endsWith(", 0)"));
        // Acknowledged, not consumed: still owned, no longer among the purchases to deliver.
        ApolloBilling.marketRequestActivePurchases(9);
        assertEquals("nativeMarketActivePurchasesResponse(9, null, true)", last("nativeMarketActivePurchasesResponse"));
        d.setNextPurchasePaid();
        ApolloBilling.marketRequestPurchase(10, "vip_subscription", "p10");
        // Result 4 is the same code seen when buying coins_100 while it was still owned.
        assertTrue(last("nativeMarketPurchaseResponse").endsWith(", 4)"));
    }

    @Test
    public void disconnectReportsTheInitializeRequest() throws Exception
    {
        ApolloBilling.marketDisconnect();
        // The disconnect answer carries request id 1, the id passed to marketInitialize in setup.
        assertEquals("nativeMarketServiceDisconnected(1)", last("nativeMarketServiceDisconnected"));
    }
}
