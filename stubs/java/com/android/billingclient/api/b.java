// Stand-in for the Google Play Billing Library (not served here): acknowledge listener.
package com.android.billingclient.api;

public interface b
{
    void onAcknowledgePurchaseResponse(g billingResult);
}
