/*
 * Bridges the native engine and a store implementation in both directions. After init registers an
 * IBilling, each static market* call is forwarded to it one-to-one. The implementation reports
 * back through the callMarket* methods, which hand their arguments straight to native code on the
 * calling thread rather than through Apollo.runOnGLThread. Each request carrying a requestId has a
 * matching callMarket* response that also takes one, for example marketRequestPurchase and
 * callMarketPurchaseResponse, or marketConsumeProduct and callMarketConsumeResponse.
 */
package com.syrenor.lib;

/**
 * The engine's store. The engine reaches the registered IBilling through the static market*
 * calls, and each callMarket* hands a result back to the engine.
 */
public class ApolloBilling
{
    /**
     * Implemented by the store integration and registered through init; each method is reached
     * only through the static forwarder of the same name below.
     */
    public interface IBilling
    {
        void marketInitialize(long requestId);

        void marketCancelRequest();

        void marketDisconnect();

        int marketStatus();

        /**
         * productSkus reaches the store as given, and the answer comes back through
         * callMarketProductsResponse.
         */
        void marketRequestProducts(long requestId, String[] productSkus);

        void marketRequestPurchase(long requestId, String productSku, String payload);

        void marketRequestActivePurchases(long requestId);

        void marketConsumeProduct(long requestId, String productSku, String orderId);

        void finishPendingPurchase(String developerPayload);
    }

    /**
     * Immutable record of one purchase handed to the engine. Only the SKU has a getter, and
     * toString prints every field.
     */
    public static class PurchaseDetails
    {
        private final String mSku;
        private final String mOrderId;
        private final int mStoreType;
        private final String mOriginalJson;
        private final String mSignature;
        private final String mDeveloperPayload;

        public PurchaseDetails(String sku, String orderId, int storeType, String originalJson, String signature, String developerPayload)
        {
            mSku = sku;
            mOrderId = orderId;
            mStoreType = storeType;
            mOriginalJson = originalJson;
            mSignature = signature;
            mDeveloperPayload = developerPayload;
        }

        public String getSku()
        {
            return mSku;
        }

        @Override
        public String toString()
        {
            return "PurchaseDetails{sku=" + mSku + ", orderId=" + mOrderId + ", storeType=" + mStoreType
                    + ", originalJson=" + mOriginalJson + ", signature=" + mSignature + ", payload=" + mDeveloperPayload + "}";
        }
    }

    /**
     * Immutable record of one product handed to the engine; the price is carried twice, once as a
     * String and once as a float.
     */
    public static class ItemDetails
    {
        private final String mSku;
        private final String mPrice;
        private final float mRealPrice;
        private final String mTitle;
        private final String mDescription;
        private final String mCurrencyCode;
        private final boolean mOwned;

        public ItemDetails(String sku, String price, float realPrice, String title, String description, String currencyCode, boolean owned)
        {
            mSku = sku;
            mPrice = price;
            mRealPrice = realPrice;
            mTitle = title;
            mDescription = description;
            mCurrencyCode = currencyCode;
            mOwned = owned;
        }

        @Override
        public String toString()
        {
            return "ItemDetails{sku=" + mSku + ", price=" + mPrice + ", realPrice=" + mRealPrice + ", title=" + mTitle
                    + ", description=" + mDescription + ", currency=" + mCurrencyCode + ", owned=" + mOwned + "}";
        }
    }

    /**
     * volatile, so an IBilling registered by init on one thread is seen by market calls made on
     * another.
     */
    private static volatile IBilling mBilling;

    public static void init(IBilling billing)
    {
        mBilling = billing;
    }

    /**
     * 1 is the Google Play store, the only one this build registers.
     */
    public static int getStoreType()
    {
        return 1;
    }

    /**
     * init must run first, because each forwarder dereferences mBilling with no null check and a
     * call before registration throws NullPointerException.
     */
    public static void marketInitialize(long requestId)
    {
        mBilling.marketInitialize(requestId);
    }

    public static void marketCancelRequest()
    {
        mBilling.marketCancelRequest();
    }

    public static void marketDisconnect()
    {
        mBilling.marketDisconnect();
    }

    public static int marketStatus()
    {
        return mBilling.marketStatus();
    }

    public static void marketRequestProducts(long requestId, String[] productSkus)
    {
        mBilling.marketRequestProducts(requestId, productSkus);
    }

    public static void marketRequestPurchase(long requestId, String productSku, String payload)
    {
        mBilling.marketRequestPurchase(requestId, productSku, payload);
    }

    public static void marketRequestActivePurchases(long requestId)
    {
        mBilling.marketRequestActivePurchases(requestId);
    }

    public static void marketConsumeProduct(long requestId, String productSku, String orderId)
    {
        mBilling.marketConsumeProduct(requestId, productSku, orderId);
    }

    /**
     * Unlike the requests above, this takes no requestId and has no callMarket* response.
     */
    public static void finishPendingPurchase(String developerPayload)
    {
        mBilling.finishPendingPurchase(developerPayload);
    }

    /**
     * Every callMarket* is a plain pass-through to its private native counterpart, with no
     * threading, queuing or validation of its own.
     */
    public static void callMarketLog(String message)
    {
        nativeMarketLog(message);
    }

    public static void callMarketInitializeFinished(long requestId, int status)
    {
        nativeMarketInitializeFinished(requestId, status);
    }

    public static void callMarketServiceDisconnected(long requestId)
    {
        nativeMarketServiceDisconnected(requestId);
    }

    /**
     * The array and endOfList reach the engine exactly as the IBilling passes them; nothing here
     * merges, copies or checks them.
     */
    public static void callMarketProductsResponse(long requestId, ItemDetails[] products, boolean endOfList)
    {
        nativeMarketProductsResponse(requestId, products, endOfList);
    }

    public static void callMarketPurchaseResponse(long requestId, PurchaseDetails purchase, int status)
    {
        nativeMarketPurchaseResponse(requestId, purchase, status);
    }

    public static void callMarketActivePurchasesResponse(long requestId, PurchaseDetails[] purchases, boolean endOfList)
    {
        nativeMarketActivePurchasesResponse(requestId, purchases, endOfList);
    }

    public static void callMarketConsumeResponse(long requestId, PurchaseDetails purchase, int status)
    {
        nativeMarketConsumeResponse(requestId, purchase, status);
    }

    private static native void nativeMarketLog(String message);

    private static native void nativeMarketInitializeFinished(long requestId, int status);

    private static native void nativeMarketServiceDisconnected(long requestId);

    private static native void nativeMarketProductsResponse(long requestId, ItemDetails[] products, boolean endOfList);

    private static native void nativeMarketPurchaseResponse(long requestId, PurchaseDetails purchase, int status);

    private static native void nativeMarketActivePurchasesResponse(long requestId, PurchaseDetails[] purchases, boolean endOfList);

    private static native void nativeMarketConsumeResponse(long requestId, PurchaseDetails purchase, int status);
}
