// Stand-in for the Google Play Billing Library (not served here): product details listener.
package com.android.billingclient.api;

import java.util.List;

public interface o
{
    void onSkuDetailsResponse(g billingResult, List<m> skuDetailsList);
}
