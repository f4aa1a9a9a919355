/*
 * Connects the engine's ApolloBilling market interface to a billingClient. Each engine request is
 * posted to the activity's UI thread and forwarded to billingClient as an asynchronous call, and
 * the results go back through the callMarket* helpers at the bottom. marketInitialize must succeed
 * first: purchase and consume requests are refused until billingSetupComplete is true. A purchase
 * also needs product details stored by an earlier marketRequestProducts for the same sku. The
 * in-flight purchase is tracked in the shared fields currentRequestId, currentSku and
 * currentPayload, so only one purchase is followed at a time; status 0 marks success in every
 * response.
 */
package com.syrenor.gplay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.n;
import androidx.lifecycle.p;

import com.android.billingclient.api.a;
import com.android.billingclient.api.c;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.o;
import com.syrenor.lib.Apollo;
import com.syrenor.lib.ApolloBilling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements ApolloBilling.IBilling; the engine can reach this object only after the constructor
 * registers it.
 */
public class Billing implements ApolloBilling.IBilling
{

    private static final String TAG = "ApolloEngine (GPlay)";

    /**
     * Used for every runOnUiThread hop, as the argument when building billingClient, and as the
     * activity that launches billing flows.
     */
    private Activity mActivity;

    // current running request
    private final AtomicInteger lastProcessingStatus = new AtomicInteger(6);
    /**
     * True from the moment a client is created until onBillingSetupFinished runs, or until a
     * disconnect arrives during setup. It is volatile because marketStatus reads it directly,
     * without first hopping to the UI thread.
     */
    private volatile boolean processInitializing = false;
    /**
     * Request id of the latest initialize that actually built a client. marketDisconnect reports
     * against this id, not against the id of the caller.
     */
    private long lastInitializingRequestId = 0;
    /**
     * Gate for purchase and consume requests through CanDoRequest. It is set only on a setup
     * response of 0 and cleared on any service disconnect.
     */
    private boolean billingSetupComplete = false;
    /**
     * Replaced each time marketInitialize starts a new setup; every later query, acknowledge,
     * consume and launch goes through the current value.
     */
    private c billingClient;
    /**
     * Keyed by sku. Entries are created empty by addSkuLiveData, filled by
     * updateSkuDetailsLiveDataMap, and read by launchBillingFlow, so a sku must pass through
     * marketRequestProducts before it can be purchased.
     */
    private final Map<String, androidx.lifecycle.n<m>> skuDetailsLiveDataMap = new HashMap<>();
    /**
     * resume reads this back to skip refreshing purchases while a flow may still be open. The code
     * passes true after a launch succeeds and false when onPurchasesUpdated runs.
     */
    private final androidx.lifecycle.n<Boolean> billingFlowInProcess = new androidx.lifecycle.n<Boolean>();
    /**
     * -1 means no purchase is tracked. callMarketPurchaseResponse reads this field, not an
     * argument, and then resets it to -1.
     */
    private long currentRequestId = -1;
    /**
     * The sku of the launched flow. processPurchaseList matches incoming purchases against it, and
     * failure reports from onPurchasesUpdated echo it back.
     */
    private String currentSku;
    /**
     * Echoed back in failure reports from onPurchasesUpdated; cleared together with currentSku
     * once a purchase response is delivered.
     */
    private String currentPayload;

    public Billing(Activity activity)
    {
        mActivity = activity;
        // Registers this instance with ApolloBilling right away, so the engine can call the market
        // methods as soon as construction ends.
        ApolloBilling.init(this);
    }

    @Override
    public void marketInitialize(final long requestId)
    {
        // Runs on the UI thread, so the checks of billingSetupComplete and processInitializing
        // below do not interleave with other requests that are also posted there.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // An existing successful setup is reused: the caller gets 0 at once and no new
                // client is built.
                if (billingSetupComplete)
                {
                    callMarketInitializeFinished(requestId, 0);
                }
                else
                {
                    // A setup is already running, so this caller gets 3 immediately. The request
                    // that started the setup still receives its own result from the state
                    // listener.
                    if (processInitializing)
                    {
                        callMarketInitializeFinished(requestId, 3);
                    }
                    else
                    {
                        // Receives every purchase update for the lifetime of this client and turns
                        // it into exactly one outcome for the tracked purchase.
                        final l purchasesUpdatedListener = new l()
                        {
                            @Override
                            public void onPurchasesUpdated(g billingResult, List<j> list)
                            {
                                // Starts at the generic failure 2; only an OK response whose list
                                // contains the current sku turns it into 0.
                                int status = 2;
                                // Maps billing response codes to engine statuses: 0 stays 0 only
                                // on a match, 1 (user canceled, per the log) stays 1, 5 becomes 3,
                                // 7 becomes 4, and anything else becomes 2.
                                switch (billingResult.a)
                                {
                                    case 0:
                                    {
                                        if (list == null)
                                        {
                                            String logString = "Null Purchase List Returned from OK response!";
                                            Log.d(TAG, logString);
                                            status = 2;
                                        }
                                        else
                                        {
                                            // Example: currentSku "gems_100" and a list holding
                                            // one purchase with a() == 1 for "gems_100" returns
                                            // true and gives status 0. A list without that sku
                                            // leaves status at 2, so a failure is reported below.
                                            if (processPurchaseList(list))
                                                status = 0;
                                        }
                                    }
                                    break;
                                    case 1:
                                        Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                                        status = 1;
                                        break;
                                    case 5:
                                        Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                                                "does not recognize the configuration. If you are just getting started, " +
                                                "make sure you have configured the application correctly in the " +
                                                "Google Play Console. The SKU product ID must match and the APK you " +
                                                "are using must be signed with release keys."
                                        );
                                        status = 3;
                                        break;
                                    case 7:
                                        Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                                        status = 4;
                                        break;
                                    default:
                                    {
                                        String message = "BillingResult [" + billingResult.a + "]: " + billingResult.b;
                                        Log.d(TAG, message);
                                        status = 2;
                                    }
                                    break;
                                }

                                // Passed false on every outcome, so resume can refresh purchases
                                // again after any kind of result.
                                billingFlowInProcess.a(false);

                                // On success processPurchaseList has already sent the purchase
                                // response. Only failures are reported here, built from the
                                // tracked sku and payload with a null purchase.
                                if (status != 0)
                                {
                                    // treat it as market error
                                    Billing.this.callMarketPurchaseResponse(null,
                                            new ApolloBilling.PurchaseDetails(currentSku, null, 1, null, null, currentPayload),
                                            status);
                                }
                            }
                        };

                        // Captures this call's requestId, so both the setup result and a
                        // disconnect during setup answer the request that created this client.
                        final e billingClientStateListener = new e()
                        {
                            @Override
                            public void onBillingSetupFinished(g billingResult)
                            {
                                // Cleared before the outcome is reported, so marketStatus no
                                // longer returns 3 once the engine hears back.
                                processInitializing = false;
                                int responseCode = billingResult.a;
                                int marketStatus = 2;
                                Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.b);
                                // A setup response of 0 gives 0 and marks setup complete, 2 gives
                                // 5, and every other code gives 2.
                                switch (responseCode)
                                {
                                    case 0:
                                        Log.d(TAG, "Billing - onBillingSetupFinished(): success");
                                        billingSetupComplete = true;
                                        marketStatus = 0;
                                        break;
                                    case 2:
                                        marketStatus = 5;
                                        break;
                                    default:
                                        marketStatus = 2;
                                        break;
                                }
                                callMarketInitializeFinished(requestId, marketStatus);
                            }

                            @Override
                            public void onBillingServiceDisconnected()
                            {
                                // Only a disconnect that arrives before setup finished answers the
                                // initialize request, with 2. Later disconnects just clear the
                                // setup flag.
                                if (processInitializing)
                                {
                                    processInitializing = false;
                                    callMarketInitializeFinished(requestId, 2);
                                }
                                // After this, CanDoRequest refuses requests and marketStatus
                                // returns 2, while a new marketInitialize builds a fresh client.
                                billingSetupComplete = false;
                            }
                        };

                        billingFlowInProcess.b(false);

                        c.a builder = new c.a(mActivity);
                        builder.d = purchasesUpdatedListener;
                        builder.b = true;
                        if (builder.c == null)
                        {
                            throw new IllegalArgumentException("Please provide a valid Context.");
                        }
                        if (builder.d == null)
                        {
                            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
                        }
                        if (!builder.b)
                        {
                            throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
                        }
                        // Overwrites the field, so later calls use the new client; the earlier
                        // client is no longer referenced from here.
                        billingClient = new d(builder.b, builder.c, builder.d);
                        // The state listener is handed to the new client; its callbacks, not this
                        // method, report the outcome to the engine.
                        billingClient.a(billingClientStateListener);

                        // Recorded only when a client is actually built; the early answers of 0
                        // and 3 above leave the id unchanged.
                        lastInitializingRequestId = requestId;
                        processInitializing = true;
                    }
                }
            }
        });
    }

    @Override
    public void marketCancelRequest()
    {
        // Cancelling is handled the same way as a disconnect notification.
        marketDisconnect();
    }

    @Override
    public void marketDisconnect()
    {
        // Only logs and notifies the engine with lastInitializingRequestId; billingClient and the
        // setup flags are left as they are.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ApolloBilling.callMarketLog("Billing - service disconnected");
                ApolloBilling.callMarketServiceDisconnected(lastInitializingRequestId);
            }
        });
    }

    @Override
    public int marketStatus()
    {
        // Mirrors the initialize statuses: 0 when set up, 3 while setup is running, 2 otherwise.
        if (!billingSetupComplete)
        {
            return (processInitializing ? 3 : 2);
        }

        return 0;
    }

    @Override
    public void marketRequestProducts(final long requestId, final String[] productSkus)
    {
        // Queries in two phases, "inapp" first and then "subs", and gathers the results of both
        // phases into one itemDetails list before answering.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Puts a fresh empty entry in the map for every requested sku, replacing
                    // details stored by an earlier request for the same sku. A null array throws
                    // here and is answered by the catch below.
                    addSkuLiveData(productSkus);
                    final ArrayList<ApolloBilling.ItemDetails> itemDetails = new ArrayList<>();
                    // query skus
                    querySkuDetailsAsync("inapp", productSkus, new o()
                    {
                        @Override
                        public void onSkuDetailsResponse(g billingResult, List<m> skuDetailsList)
                        {
                            // A failed "inapp" query answers at once with null and false, and the
                            // "subs" phase never runs.
                            int responseCode = billingResult.a;
                            Log.i(TAG, "inapp onSkuDetailsResponse: " + responseCode + " " + billingResult.b);
                            if (responseCode == 0)
                            {
                                // An OK response with no details is only logged; the flow still
                                // moves on to the "subs" phase, and the list stays empty.
                                if (skuDetailsList == null || skuDetailsList.isEmpty())
                                {
                                    Log.e(TAG, "inapp onSkuDetailsResponse: " +
                                            "Found null or empty SkuDetails. " +
                                            "Check to see if the SKUs you requested are correctly published " +
                                            "in the Google Play Console.");
                                }
                                else
                                {
                                    Log.d(TAG, "Billing - Query inapp SkuDetails: success");
                                    updateSkuDetailsLiveDataMap(skuDetailsList);
                                    ArrayList<ApolloBilling.ItemDetails> result = createItemDetails(skuDetailsList);
                                    itemDetails.addAll(result);
                                }
                                // next phase
                                querySkuDetailsAsync("subs", productSkus, new o()
                                {
                                    @Override
                                    public void onSkuDetailsResponse(g billingResult, List<m> skuDetailsList)
                                    {
                                        final int subsResponse = billingResult.a;
                                        Log.i(TAG, "subs onSkuDetailsResponse: " + subsResponse + " " + billingResult.b);
                                        boolean subsSuccess = false;
                                        // The endOfList flag sent to the engine is true only when
                                        // the "subs" query returned 0.
                                        if (subsResponse == 0)
                                        {
                                            subsSuccess = true;
                                            if (skuDetailsList == null || skuDetailsList.isEmpty())
                                            {
                                                Log.e(TAG, "subs onSkuDetailsResponse: " +
                                                        "Found null or empty SkuDetails. " +
                                                        "Check to see if the SKUs you requested are correctly published " +
                                                        "in the Google Play Console.");
                                            }
                                            else
                                            {
                                                Log.d(TAG, "Billing - Query subs SkuDetails: success");
                                                updateSkuDetailsLiveDataMap(skuDetailsList);
                                                ArrayList<ApolloBilling.ItemDetails> tmp = createItemDetails(skuDetailsList);
                                                itemDetails.addAll(tmp);
                                            }
                                        }
                                        // Example: two "inapp" items plus a failed "subs" query
                                        // gives an array of two items with false. Both phases OK
                                        // but empty gives null with true.
                                        callMarketProductsResponse(requestId,
                                                (itemDetails.isEmpty() ? null : itemDetails.toArray(new ApolloBilling.ItemDetails[itemDetails.size()])),
                                                subsSuccess);
                                    }
                                });
                            }
                            else
                            {
                                callMarketProductsResponse(requestId, null, false);
                            }
                        }
                    });
                    // Set once the first query is issued, before any response arrives. The other
                    // requests write 4, 7 and 5 to the same field.
                    lastProcessingStatus.set(6);
                }
                catch (Exception e)
                {
                    ApolloBilling.callMarketLog("Billing - marketRequestProducts exception: " + e.toString());
                    // Any exception while starting the queries, such as a null sku array, is
                    // answered as null with false.
                    callMarketProductsResponse(requestId, null, false);
                }

            }
        });
    }

    @Override
    public void marketRequestPurchase(final long requestId, final String productSku, final String payload)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Set before any check, so the failure report below, which reads this field, goes
                // to this request.
                currentRequestId = requestId;
                boolean cannotLaunchFlow = true;
                // Refused before setup completes; cannotLaunchFlow stays true and the request gets
                // status 2.
                if (CanDoRequest())
                {
                    try
                    {
                        lastProcessingStatus.set(4);
                        // Throws when productSku has no map entry (marketRequestProducts never
                        // covered it). The catch then leaves cannotLaunchFlow true, so the caller
                        // gets 2.
                        cannotLaunchFlow = !launchBillingFlow(requestId, mActivity, productSku, payload);
                    }
                    catch (Exception e)
                    {
                        ApolloBilling.callMarketLog("Billing - Purchase exception: " + e.toString());
                    }
                }

                // Covers three cases: setup not done, an exception, and a launch that returned
                // false. The final outcome of a launched flow arrives later through
                // onPurchasesUpdated.
                if (cannotLaunchFlow)
                {
                    callMarketPurchaseResponse(null,
                            new ApolloBilling.PurchaseDetails(productSku, null, 1, null, null, payload),
                            2);
                }
            }
        });
    }

    @Override
    public void marketRequestActivePurchases(long requestId)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // No CanDoRequest check here; if billingClient was never created, the call
                    // throws and the catch answers with null and false.
                    refreshPurchasesAsync(requestId);

                    // Written right after the queries are started, not when their results come
                    // back.
                    lastProcessingStatus.set(7);
                }
                catch (Exception e)
                {
                    ApolloBilling.callMarketLog("Billing - marketRequestActivePurchases exception: " + e.toString());
                    callMarketActivePurchasesResponse(requestId, null, false);
                }
            }
        });
    }

    @Override
    public void marketConsumeProduct(final long requestId, final String productSku, final String orderId)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Without completed setup the method falls through to the status-2 consume
                // response at the end.
                if (CanDoRequest())
                {
                    try
                    {
                        lastProcessingStatus.set(5);

                        // The sku is lowercased before the test, so "Gold_Subscription_Month" goes
                        // to acknowledgement and "gems_100" goes to consumption.
                        if (productSku.toLowerCase().contains("subscription"))
                            acknowledgeSubsPurchase(requestId, productSku, orderId);
                        else
                            consumeInappPurchase(requestId, productSku, orderId);
                        // Both paths send their own consume response asynchronously, so the
                        // failure response below must not be sent as well.
                        return;
                    }
                    catch (Exception e)
                    {
                        ApolloBilling.callMarketLog("Billing - Query inventory for consume exception: " + e.toString());
                    }
                }

                // Reached only when setup is incomplete or an exception was thrown; the caller
                // gets status 2.
                callMarketConsumeResponse(requestId,
                        new ApolloBilling.PurchaseDetails(productSku, orderId, 1, null, null, null),
                        2);
            }
        });
    }

    /**
     * Does nothing; the payload is ignored and the engine gets no response.
     */
    @Override
    public void finishPendingPurchase(String developerPayload)
    {
        // Not available
    }

    @p(a = Lifecycle.Event.ON_RESUME)
    public void resume()
    {
        Log.d(TAG, "ON_RESUME");

        // Check For pending purchases
        final Boolean isBillingFlowInProcess = billingFlowInProcess.a();
        // Refreshes only after setup, and only when billingFlowInProcess.a() gives null or false.
        // The -1 id routes the results to processPurchaseList rather than to an active-purchases
        // response.
        if (billingSetupComplete && (isBillingFlowInProcess == null || !isBillingFlowInProcess))
        {
            refreshPurchasesAsync(-1);
        }
    }

    /**
     * Looks through "subs" purchases for productSku and hands the first match to
     * acknowledgePurchase, which sends the response itself. If nothing matches, the caller gets 3;
     * if the query fails, the caller gets 2.
     */
    public void acknowledgeSubsPurchase(final long requestId, final String productSku, final String orderId)
    {
        this.billingClient.a("subs", (billingResult, purchases) ->
        {
            int result = 3;
            if (billingResult.a != 0)
            {
                Log.e(TAG, "Problem getting purchases: " + billingResult.b);
                result = 2;
            }
            else
            {
                boolean found = false;
                // The found flag breaks both loops, so at most one purchase is acknowledged even
                // when several carry the sku.
                for (j purchase : purchases)
                {
                    for (String sku : purchase.c()) {
                        if (sku.equals(productSku))
                        {
                            found = true;
                            lastProcessingStatus.set(5);
                            acknowledgePurchase(purchase, requestId, productSku, orderId);
                            break;
                        }
                    }

                    if (found)
                        break;
                }
                // Returns here because acknowledgePurchase already owns the response for this
                // request.
                if (found)
                    return;

                Log.e(TAG, "Unable to acknowledge SKU: " + productSku + " Sku not found.");
            }
            callMarketConsumeResponse(requestId,
                    new ApolloBilling.PurchaseDetails(productSku, orderId, 1, null, null, null),
                    result);
        });
    }

    /**
     * Sends exactly one consume response, either at once or from the asynchronous callback.
     */
    private void acknowledgePurchase(final j purchase, final long requestId, final String productSku, final String orderId)
    {
        final ApolloBilling.PurchaseDetails details = new ApolloBilling.PurchaseDetails(productSku, orderId, 1, null, null, null);
        // When purchase.d() is true, the code logs that acknowledgement already succeeded and
        // reports 0 without calling billingClient.
        if (purchase.d())
        {
            Log.w(TAG, "Acknowledge already successful. Delivering entitlement.");
            callMarketConsumeResponse(requestId, details, 0);
        }
        else
        {
            a.a_2 tmpParams = new a.a_2((byte) 0);
            tmpParams.a = purchase.b();
            // purchase.b() supplies the token; a null token throws, and the thrown exception
            // escapes into the caller's query callback.
            if (tmpParams.a == null)
            {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final a params = new a((byte) 0);
            params.a = tmpParams.a;
            // Any nonzero result reports 2 to the engine.
            billingClient.a(params, billingResult ->
            {
                int result = 2;
                if (billingResult.a == 0)
                {
                    Log.i(TAG, "Acknowledge successful. Delivering entitlement.");
                    result = 0;
                }
                else
                {
                    Log.e(TAG, "Error while consuming: " + billingResult.b);
                    result = 2;
                }

                callMarketConsumeResponse(requestId, details, result);
                Log.d(TAG, "End acknowledge flow.");
            });
        }
    }

    /**
     * Mirrors acknowledgeSubsPurchase for "inapp" purchases, but passes the match to
     * consumePurchase instead.
     */
    public void consumeInappPurchase(final long requestId, final String productSku, final String orderId)
    {
        this.billingClient.a("inapp", (billingResult, purchases) ->
        {
            // Stays 3 when the query succeeded but no purchase carries productSku; the query-error
            // branch changes it to 2.
            int result = 3;

            if (billingResult.a != 0)
            {
                Log.e(TAG, "Problem getting purchases: " + billingResult.b);
                result = 2;
            }
            else
            {
                boolean found = false;
                for (j purchase : purchases)
                {
                    for (String sku : purchase.c())
                    {
                        if (sku.equals(productSku))
                        {
                            found = true;
                            lastProcessingStatus.set(5);
                            consumePurchase(purchase, requestId, productSku, orderId);
                            break;
                        }
                    }

                    if (found)
                        break;
                }

                // consumePurchase sends the response for a matched purchase, so the not-found
                // report below is skipped.
                if (found)
                    return;
            }

            Log.e(TAG, "Unable to consume SKU: " + productSku + " Sku not found.");
            callMarketConsumeResponse(requestId,
                    new ApolloBilling.PurchaseDetails(productSku, orderId, 1, null, null, null),
                    result);
        });
    }

    private void consumePurchase(final j purchase, final long requestId, final String productSku, final String orderId)
    {
        h.a tmpBuilder = new h.a((byte) 0);
        tmpBuilder.a = purchase.b();
        // A null token from purchase.b() throws before anything is sent to billingClient.
        if (tmpBuilder.a == null)
        {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        h tmpParams = new h((byte) 0);
        tmpParams.a = tmpBuilder.a;

        // The callback's second argument is not used; only the response code decides between 0 and
        // 2.
        this.billingClient.a(tmpParams, (billingResult, token) ->
        {
            ApolloBilling.PurchaseDetails details = new ApolloBilling.PurchaseDetails(productSku, orderId, 1, null, null, null);
            int result = 2;
            if (billingResult.a == 0)
            {
                Log.d(TAG, "Consumption successful. Delivering entitlement.");
                result = 0;
            }
            else
            {
                Log.e(TAG, "Error while consuming: " + billingResult.b);
                result = 2;
            }
            callMarketConsumeResponse(requestId, details, result);
            Log.d(TAG, "End consumption flow.");
        });

    }


    /**
     * Only setup state is checked; a flow already in progress does not block a new request.
     */
    private boolean CanDoRequest()
    {
        return billingSetupComplete;
    }

    /**
     * Replaces, rather than merges, the map entry of every sku passed in, so details from earlier
     * queries for those skus are dropped.
     */
    private void addSkuLiveData(String[] productSkus)
    {
        for (String sku : productSkus)
        {
            final androidx.lifecycle.n<m> skuDetailsLiveData = new androidx.lifecycle.n<>();
            skuDetailsLiveDataMap.put(sku, skuDetailsLiveData);
        }
    }

    /**
     * Builds one ItemDetails per entry, in the order received, taking fields by key from
     * skuDetails.b.
     */
    private static ArrayList<ApolloBilling.ItemDetails> createItemDetails(final List<m> skuDetailsList)
    {
        final ArrayList<ApolloBilling.ItemDetails> itemDetails = new ArrayList<>();
        for (m skuDetails : skuDetailsList)
        {
            final String sku = skuDetails.a();
            float realPrice = 0.0f;
            try
            {
                // Micros are scaled by 1e-6, so 990000 becomes 0.99f and 4990000 becomes 4.99f. If
                // reading or converting throws, the price stays 0.
                double priceAmountMicros = skuDetails.b.optLong("price_amount_micros");
                realPrice = (float) (priceAmountMicros * 1e-6);
            }
            catch (Exception e)
            {
                // price stays 0
            }
            // The formatted price string and the numeric price are passed side by side, followed
            // by title, description and currency code; the last argument is always false here.
            itemDetails.add(new ApolloBilling.ItemDetails(
                    sku,
                    skuDetails.b.optString("price"),
                    realPrice,
                    skuDetails.b.optString("title"),
                    skuDetails.b.optString("description"),
                    skuDetails.b.optString("price_currency_code"),
                    false
            ));
            Log.i(TAG, "Billing - getSkuDetails " + sku + ".");
        }

        return itemDetails;
    }

    /**
     * Takes only the first sku of the purchase; a purchase with an empty sku list would throw at
     * get(0).
     */
    private static ApolloBilling.PurchaseDetails createPurchaseDetails(final j purchase)
    {
        return new ApolloBilling.PurchaseDetails(
                (String) purchase.c().get(0),
                purchase.c.optString("orderId"),
                1,
                purchase.a,
                purchase.b,
                purchase.c.optString("developerPayload"));
    }

    /**
     * Reports every purchase with a() == 1 that carries currentSku, and returns whether any such
     * purchase was seen. A null list returns false.
     */
    private boolean processPurchaseList(List<j> list)
    {
        if (list != null)
        {
            boolean foundCurrentPurchase = false;
            for (j purchase : list)
            {
                // only completed purchases
                if (purchase.a() == 1)
                {
                    for (String sku : purchase.c())
                    {
                        // Each match posts its own success response. currentSku is cleared only
                        // inside that posted runnable, so later matches in this loop still see the
                        // sku.
                        if (currentSku != null && currentSku.equals(sku))
                        {
                            foundCurrentPurchase = true;
                            callMarketPurchaseResponse(purchase, createPurchaseDetails(purchase), 0);
                        }

                    }
                }
            }

            return foundCurrentPurchase;
        }
        else
        {
            Log.d(TAG, "Empty purchase list.");
        }

        return false;
    }

    /**
     * Only skus created by addSkuLiveData are filled; details for any other sku are logged and
     * dropped.
     */
    private void updateSkuDetailsLiveDataMap(final List<m> skuDetailsList)
    {
        for (m skuDetails : skuDetailsList)
        {
            final String sku = skuDetails.a();
            final androidx.lifecycle.n<m> skuDetailsLiveData = skuDetailsLiveDataMap.get(sku);
            if (skuDetailsLiveData != null)
            {
                skuDetailsLiveData.a(skuDetails);
            }
            else
            {
                Log.e(TAG, "Unknown sku: " + sku);
            }
        }
    }

    private void querySkuDetailsAsync(final String skuType, final String[] productSkus, o onSkuDetailsResponse)
    {
        com.android.billingclient.api.n.a builder = new com.android.billingclient.api.n.a((byte) 0);
        builder.a = skuType;
        // Copies the array into a new list, so later changes to productSkus do not reach the
        // query.
        builder.b = new ArrayList<>(Arrays.asList(productSkus));
        if (builder.a == null)
        {
            throw new IllegalArgumentException("SKU type must be set");
        }
        if (builder.b == null)
        {
            throw new IllegalArgumentException("SKU list or SkuWithOffer list must be set");
        }
        com.android.billingclient.api.n params = new com.android.billingclient.api.n();
        params.a = builder.a;
        params.b = builder.b;
        // The answer comes asynchronously through onSkuDetailsResponse, which drives the next
        // phase.
        billingClient.a(params, onSkuDetailsResponse);
    }

    /**
     * Gathers "inapp" and then "subs" purchases into one list. With a real requestId the method
     * answers the engine; with -1 it feeds the list to processPurchaseList.
     */
    public void refreshPurchasesAsync(final long requestId)
    {
        Log.d(TAG, "Refreshing purchases started.");
        // Shared by both nested callbacks. The "subs" query is made only after the "inapp" results
        // are added, so the list fills in that order.
        final List<j> purchasesResult = new ArrayList<>();
        billingClient.a("inapp",
                (billingResult, inAppPurchasesList) ->
                {
                    if (billingResult.a == 0)
                    {
                        purchasesResult.addAll(inAppPurchasesList);
                        billingClient.a(
                                "subs",
                                (subsResult, subscriptionsList) ->
                                {
                                    // A failed "subs" query still delivers the "inapp" purchases,
                                    // but with endOfList false.
                                    boolean result = true;
                                    if (subsResult.a == 0)
                                    {
                                        purchasesResult.addAll(subscriptionsList);
                                    }
                                    else
                                    {
                                        result = false;
                                        Log.e(TAG, "Problem getting subscriptions: " + subsResult.b);
                                    }

                                    if (requestId != -1)
                                    {
                                        final List<ApolloBilling.PurchaseDetails> purchases = new ArrayList<>();
                                        for (j purchase : purchasesResult)
                                        {
                                            // Only purchases with d() false and a() == 1 are
                                            // listed. Example: three purchases, one with d() true,
                                            // give an array of two.
                                            if (!purchase.d() && purchase.a() == 1)
                                                purchases.add(createPurchaseDetails(purchase));
                                        }

                                        callMarketActivePurchasesResponse(requestId,
                                                purchases.isEmpty() ? null : purchases.toArray(new ApolloBilling.PurchaseDetails[purchases.size()]),
                                                result);
                                    }
                                    else
                                    {
                                        // With -1 nothing is sent unless a purchase matches
                                        // currentSku, so an unrelated refresh sends no purchase
                                        // response.
                                        processPurchaseList(purchasesResult);
                                    }
                                }
                        );
                    }
                    else
                    {
                        Log.e(TAG, "Problem getting purchases: " + billingResult.b);

                        // A failed "inapp" query skips the "subs" query entirely; with a real id
                        // the caller gets null and false.
                        if (requestId != -1)
                        {
                            callMarketActivePurchasesResponse(requestId, null, false);
                        }
                        else
                        {
                            processPurchaseList(purchasesResult);
                        }
                    }
                }
        );
    }

    // launch request to the market
    public boolean launchBillingFlow(long requestId, Activity activity, String sku, String payload, String... oldSkus)
    {
        boolean result = false;
        // A sku missing from the map makes get return null, and the dereference throws out of this
        // method; callers must first request the sku's products.
        final m skuDetails = skuDetailsLiveDataMap.get(sku).a();
        if (skuDetails != null)
        {
            // With old skus given, the launch happens inside a "subs" purchase query. The method
            // then returns false, because result is never set on this path.
            if (oldSkus != null && oldSkus.length > 0)
            {
                // Upgrade scenario.
                this.billingClient.a("subs", (billingResult, purchases) ->
                {
                    final List<j> validPurchases = new LinkedList<>();

                    if (billingResult.a != 0)
                    {
                        Log.e(TAG, "Problem getting purchases: " + billingResult.b);
                    }
                    else
                    {

                        if (purchases != null)
                        {
                            for (j purchase : purchases)
                            {
                                for (String oldSku : oldSkus)
                                {
                                    for (String purchasedSku : purchase.c())
                                    {
                                        if (purchasedSku.equals(oldSku))
                                        {
                                            // Prevents a purchase from being collected twice when
                                            // it holds several of the old skus.
                                            if (!validPurchases.contains(purchase))
                                                validPurchases.add(purchase);
                                        }

                                    }
                                }
                            }
                        }
                    }

                    f.a tmpBuilder = f.a().a(skuDetails);
                    // Exactly one matching old purchase sets its token on the builder. With zero
                    // matches, or with several (logged), the lambda returns without launching a
                    // flow.
                    switch (validPurchases.size())
                    {
                        case 1:
                            String oldSkuPurchaseToken = validPurchases.get(0).b();
                            f.b.a tmpBuilder2 = new f.b.a((byte) 0);
                            tmpBuilder2.a = oldSkuPurchaseToken;
                            if (TextUtils.isEmpty(tmpBuilder2.a))
                            {
                                throw new IllegalArgumentException("Old SKU purchase token/id must be provided.");
                            }

                            f.b tmp = new f.b((byte) 0);
                            tmp.a = tmpBuilder2.a;
                            tmp.b = tmpBuilder2.b;
                            tmpBuilder.a = tmp.a;
                            tmpBuilder.b = tmp.b;
                            break;
                        case 0:
                            return;
                        default:
                            Log.e(TAG, validPurchases.size() + " subscriptions subscribed to. Upgrade not possible.");
                            return;
                    }

                    f billingParams = tmpBuilder.a();


                    // Even on success this path does not set currentSku or currentPayload, so
                    // processPurchaseList will not match the resulting purchase.
                    g responseCode = billingClient.a(activity, billingParams);
                    if (responseCode.a != 0)
                    {
                        Log.e(TAG, "Billing failed: + " + responseCode.b);
                    }
                    else
                    {
                        billingFlowInProcess.a(true);
                    }
                });
            }
            else
            {
                // Launch the billing flow
                f billingParams = f.a()
                        .a(skuDetails)
                        .a();
                // The launch is synchronous; only a 0 response records the request as the tracked
                // purchase.
                final g responseCode = billingClient.a(activity, billingParams);
                if (responseCode.a != 0)
                {
                    Log.e(TAG, "Billing failed: + " + responseCode.b);
                }
                else
                {
                    // The tracked sku and payload are recorded only after a successful launch, so
                    // a failed launch leaves the previous values in place.
                    billingFlowInProcess.a(true);
                    result = true;
                    currentRequestId = requestId;
                    currentSku = sku;
                    currentPayload = payload;
                }

            }
        }
        else
        {
            Log.e(TAG, "SkuDetails not found for: " + sku);
        }

        // True only when the plain flow launched successfully; every other path returns false.
        return result;
    }

    private void callMarketInitializeFinished(final long requestId, final int status)
    {
        // Initialize results go through Apollo.runOnGLThread, whereas every other response below
        // is posted with runOnUiThread.
        Apollo.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                ApolloBilling.callMarketInitializeFinished(requestId, status);
            }
        });
    }

    private void callMarketProductsResponse(final long requestId, final ApolloBilling.ItemDetails[] products, final boolean endOfList)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // endOfList is true only when the "subs" phase returned 0, as decided in
                // marketRequestProducts.
                ApolloBilling.callMarketProductsResponse(requestId, products, endOfList);
            }
        });
    }

    private void callMarketPurchaseResponse(final j purchase, final ApolloBilling.PurchaseDetails purchaseDetails, final int status)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // String.valueOf is used on purchase only when purchase is non-null; failure
                // reports pass null and log a fixed text.
                ApolloBilling.callMarketLog(purchase != null ? "Billing - Purchase success: " + String.valueOf(purchase)
                        : "Billing - Purchase failed");
                // The id comes from currentRequestId as read when this runnable runs, not from a
                // captured argument.
                ApolloBilling.callMarketPurchaseResponse(currentRequestId, purchaseDetails, status);
                // Clearing these ends tracking, so a later purchase update for the same sku no
                // longer matches in processPurchaseList.
                currentRequestId = -1;
                currentSku = null;
                currentPayload = null;
            }
        });
    }

    private void callMarketActivePurchasesResponse(final long requestId, final ApolloBilling.PurchaseDetails[] purchaseDetails, final boolean endOfList)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ApolloBilling.callMarketActivePurchasesResponse(requestId, purchaseDetails, endOfList);
            }
        });
    }

    private void callMarketConsumeResponse(final long requestId, final ApolloBilling.PurchaseDetails purchaseDetails, final int status)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The log always says "Acknowledge", even for consumed in-app purchases; only
                // status 0 counts as success.
                ApolloBilling.callMarketLog((status == 0 ? "Billing - Acknowledge successful "
                        : "Billing - Acknowledge failed ") + purchaseDetails.getSku());
                ApolloBilling.callMarketConsumeResponse(requestId, purchaseDetails, status);
            }
        });
    }

}
