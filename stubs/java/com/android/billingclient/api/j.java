// Stand-in for the Google Play Billing Library (not served here): a purchase, kept as its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class j
{
    public final String a;
    public final String b;
    public final JSONObject c;

    j(String originalJson, String signature) throws JSONException
    {
        a = originalJson;
        b = signature;
        c = new JSONObject(originalJson);
    }

    /** 1 purchased, 2 pending. */
    public int a()
    {
        return c.optInt("purchaseState");
    }

    public String b()
    {
        return c.optString("purchaseToken");
    }

    public ArrayList<String> c()
    {
        ArrayList<String> skus = new ArrayList<>();
        // Reads only the single "productId" entry, while the real Purchase also reads a
        // "productIds" array listing several products.
        skus.add(c.optString("productId"));
        return skus;
    }

    public boolean d()
    {
        return c.optBoolean("acknowledged");
    }

    @Override
    public String toString()
    {
        return "Purchase. Json: " + a;
    }
}
