// Stand-in for the Google Play Billing Library (not served here): product details, kept as their JSON.
package com.android.billingclient.api;

import org.json.JSONObject;

public final class m
{
    public final JSONObject b;

    m(JSONObject json)
    {
        b = json;
    }

    public String a()
    {
        return b.optString("productId");
    }
}
