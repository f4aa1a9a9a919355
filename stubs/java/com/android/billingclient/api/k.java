// Stand-in for the Google Play Billing Library (not served here): purchases query listener.
package com.android.billingclient.api;

import java.util.List;

public interface k
{
    void onQueryPurchasesResponse(g billingResult, List<j> purchases);
}
