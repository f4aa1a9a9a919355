// Stand-in for the game's native engine: receives the store's results and logs each, with its
// arguments, as one line under the tag "Engine".
package com.syrenor.engine;

import com.syrenor.lib.ApolloBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each store callback of ApolloBilling only becomes a log line here and reaches no engine; a
 * products or purchases array prints element by element, and a null array prints as "null".
 */
@Implements(ApolloBilling.class)
public class ShadowApolloBilling
{
    @Implementation
    protected static void nativeMarketLog(String message)
    {
        ShadowApollo.log("nativeMarketLog", message);
    }

    @Implementation
    protected static void nativeMarketInitializeFinished(long requestId, int status)
    {
        ShadowApollo.log("nativeMarketInitializeFinished", requestId, status);
    }

    @Implementation
    protected static void nativeMarketServiceDisconnected(long requestId)
    {
        ShadowApollo.log("nativeMarketServiceDisconnected", requestId);
    }

    @Implementation
    protected static void nativeMarketProductsResponse(long requestId, ApolloBilling.ItemDetails[] products, boolean endOfList)
    {
        ShadowApollo.log("nativeMarketProductsResponse", requestId, products, endOfList);
    }

    @Implementation
    protected static void nativeMarketPurchaseResponse(long requestId, ApolloBilling.PurchaseDetails purchase, int status)
    {
        ShadowApollo.log("nativeMarketPurchaseResponse", requestId, purchase, status);
    }

    @Implementation
    protected static void nativeMarketActivePurchasesResponse(long requestId, ApolloBilling.PurchaseDetails[] purchases, boolean endOfList)
    {
        ShadowApollo.log("nativeMarketActivePurchasesResponse", requestId, purchases, endOfList);
    }

    @Implementation
    protected static void nativeMarketConsumeResponse(long requestId, ApolloBilling.PurchaseDetails purchase, int status)
    {
        ShadowApollo.log("nativeMarketConsumeResponse", requestId, purchase, status);
    }
}
