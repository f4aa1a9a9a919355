// Stand-in for the AppsFlyer SDK (an attribution service whose servers are not contacted here): purchase validation callbacks.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener
{
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
