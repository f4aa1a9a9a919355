// Stand-in for the Google Play Billing Library (not served here): consume listener.
package com.android.billingclient.api;

public interface i
{
    void onConsumeResponse(g billingResult, String purchaseToken);
}
