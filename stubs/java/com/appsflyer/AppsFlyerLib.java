// Stand-in for the AppsFlyer SDK (an attribution service whose servers are not contacted here): logs every call it is handed. An activity handed to sendDeepLinkData has its intent data
// reported to onAppOpenAttribution as the "link" entry when tracking starts, or right away after that. Purchase validation
// is a purchase check and always fails.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib
{
    static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private Activity deepLinkActivity;
    private boolean tracking;

    public static AppsFlyerLib getInstance()
    {
        return instance;
    }

    static void log(String message)
    {
        Log.i(TAG, message);
    }

    public void setCollectIMEI(boolean collect)
    {
        log("setCollectIMEI " + collect);
    }

    public void setAndroidIdData(String androidId)
    {
        log("setAndroidIdData " + androidId);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context)
    {
        log("init " + devKey);
        // Only the listener is kept: onConversionDataSuccess and onConversionDataFail are never
        // called in this stub, while the real SDK reports install conversion data to one of them
        // once tracking starts.
        conversionListener = listener;
    }

    public void sendDeepLinkData(Activity activity)
    {
        log("sendDeepLinkData " + activity.getClass().getSimpleName());
        deepLinkActivity = activity;
        if (tracking)
        {
            reportDeepLink();
        }
    }

    public void setDebugLog(boolean enabled)
    {
        log("setDebugLog " + enabled);
    }

    public void setCustomerUserId(String userId)
    {
        log("setCustomerUserId " + userId);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener)
    {
        log("registerValidatorListener");
        validatorListener = listener;
    }

    public void startTracking(Application application, String devKey)
    {
        log("startTracking " + devKey);
        tracking = true;
        reportDeepLink();
    }

    private void reportDeepLink()
    {
        Uri link = deepLinkActivity != null ? deepLinkActivity.getIntent().getData() : null;
        deepLinkActivity = null;
        if (link != null && conversionListener != null)
        {
            conversionListener.onAppOpenAttribution(Collections.singletonMap("link", link.toString()));
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
        log("trackEvent " + eventName + " " + new TreeMap<>(eventValues));
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters)
    {
        log("validateAndTrackInAppPurchase " + price + " " + currency + " " + purchaseData + " " + new TreeMap<>(additionalParameters));
        if (validatorListener != null)
        {
            validatorListener.onValidateInAppFailure("validation is not available");
        }
    }

    public void updateServerUninstallToken(Context context, String token)
    {
        log("updateServerUninstallToken " + token);
    }
}
