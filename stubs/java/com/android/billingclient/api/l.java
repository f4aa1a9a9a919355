// Stand-in for the Google Play Billing Library (not served here): purchases update listener.
package com.android.billingclient.api;

import java.util.List;

public interface l
{
    void onPurchasesUpdated(g billingResult, List<j> purchases);
}
