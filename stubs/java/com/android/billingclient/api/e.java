// Stand-in for the Google Play Billing Library (not served here): connection listener.
package com.android.billingclient.api;

public interface e
{
    void onBillingSetupFinished(g billingResult);

    void onBillingServiceDisconnected();
}
