// Stand-in for the Google Play Billing Library (not served here): the billing client, backed by a
// small store in memory. Products come only from addProduct; a purchase flow answers "user
// canceled" unless setNextPurchasePaid was called; a paid purchase is owned until consumed.
// Every answer arrives on the main looper, as the real library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class d extends c
{
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, m> products = new LinkedHashMap<>();
    private static final List<j> owned = new ArrayList<>();
    private static boolean nextPurchasePaid = false;
    private static int orderCount = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final l purchasesListener;

    public d(boolean enablePendingPurchases, Context context, l listener)
    {
        purchasesListener = listener;
    }

    /** skuType is "inapp" or "subs". */
    public static synchronized void addProduct(String sku, String skuType, String price, long priceMicros,
                                               String currency, String title, String description)
    {
        try
        {
            products.put(sku, new m(new JSONObject().put("productId", sku).put("type", skuType)
                    .put("price", price).put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currency).put("title", title).put("description", description)));
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void setNextPurchasePaid()
    {
        nextPurchasePaid = true;
    }

    public static synchronized void reset()
    {
        products.clear();
        owned.clear();
        nextPurchasePaid = false;
    }

    private static g result(int code, String message)
    {
        return new g(code, message);
    }

    private static String typeOf(String sku)
    {
        m product = products.get(sku);
        return product != null ? product.b.optString("type") : "";
    }

    private static j findOwned(String token)
    {
        for (j purchase : owned)
        {
            if (purchase.b().equals(token))
            {
                return purchase;
            }
        }
        return null;
    }

    @Override
    public void a(final e listener)
    {
        // Always reports OK at once and never calls onBillingServiceDisconnected, while the real
        // billing client binds to the Play Store service and can report an error code or a lost
        // connection.
        mainHandler.post(() -> listener.onBillingSetupFinished(result(OK, "")));
    }

    @Override
    public void a(final n params, final o listener)
    {
        final List<m> found = new ArrayList<>();
        synchronized (d.class)
        {
            for (String sku : params.b)
            {
                m product = products.get(sku);
                if (product != null && typeOf(sku).equals(params.a))
                {
                    found.add(product);
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(OK, ""), found));
    }

    @Override
    public void a(final String skuType, final k listener)
    {
        final List<j> found = new ArrayList<>();
        synchronized (d.class)
        {
            for (j purchase : owned)
            {
                if (typeOf(purchase.c().get(0)).equals(skuType))
                {
                    found.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(OK, ""), found));
    }

    @Override
    public g a(Activity activity, f params)
    {
        final String sku = params.skuDetails.a();
        final g outcome;
        final List<j> purchases = new ArrayList<>();
        synchronized (d.class)
        {
            boolean paid = nextPurchasePaid;
            nextPurchasePaid = false;
            boolean isOwned = false;
            for (j purchase : owned)
            {
                isOwned |= purchase.c().get(0).equals(sku);
            }
            if (isOwned)
            {
                outcome = result(ITEM_ALREADY_OWNED, "Item already owned");
            }
            else if (!paid)
            {
                outcome = result(USER_CANCELED, "User canceled");
            }
            else
            {
                ++orderCount;
                try
                {
                    String json = new JSONObject().put("orderId", "GPA.0000-" + orderCount).put("productId", sku)
                            .put("purchaseToken", "token-" + orderCount + "-" + sku).put("purchaseState", 1)
                            .put("purchaseTime", System.currentTimeMillis()).put("acknowledged", false).toString();
                    // The signature is empty in this stub, where a real purchase carries the
                    // store's signature of its JSON.
                    j purchase = new j(json, "");
                    owned.add(purchase);
                    purchases.add(purchase);
                }
                catch (JSONException e)
                {
                    throw new IllegalStateException(e);
                }
                outcome = result(OK, "");
            }
        }
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(outcome, outcome.a == OK ? purchases : null));
        // Always returns OK and shows no purchase screen, so any failure reaches the caller only
        // through onPurchasesUpdated; the real client returns an error here when the flow cannot
        // be launched.
        return result(OK, "");
    }

    @Override
    public void a(final h params, final i listener)
    {
        final g outcome;
        synchronized (d.class)
        {
            j purchase = findOwned(params.a);
            outcome = purchase != null ? result(OK, "") : result(ITEM_NOT_OWNED, "Item not owned");
            owned.remove(purchase);
        }
        mainHandler.post(() -> listener.onConsumeResponse(outcome, params.a));
    }

    @Override
    public void a(final com.android.billingclient.api.a params, final b listener)
    {
        g outcome = result(ITEM_NOT_OWNED, "Item not owned");
        synchronized (d.class)
        {
            j purchase = findOwned(params.a);
            if (purchase != null)
            {
                try
                {
                    owned.set(owned.indexOf(purchase), new j(purchase.c.put("acknowledged", true).toString(), purchase.b));
                }
                catch (JSONException e)
                {
                    throw new IllegalStateException(e);
                }
                outcome = result(OK, "");
            }
        }
        final g answer = outcome;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }
}
