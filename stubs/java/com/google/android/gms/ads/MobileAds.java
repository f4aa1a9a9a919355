// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): loading succeeds for a non-empty ad unit after initialize, else fails with an
// error code; every answer arrives on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds
{
    private static volatile boolean initialized = false;

    public static void initialize(Context context)
    {
        initialized = true;
    }

    /**
     * The configuration is dropped, where the real SDK applies it, test device ids included, to
     * later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration)
    {
    }

    /** Loads an ad for the ad unit: onLoaded runs, or onFailed with the error. */
    public static void load(String adUnitId, Runnable onLoaded, java.util.function.Consumer<LoadAdError> onFailed)
    {
        final LoadAdError error = !initialized ? new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "MobileAds is not initialized")
                : adUnitId == null || adUnitId.isEmpty() ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Empty ad unit")
                : null;
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (error == null)
            {
                onLoaded.run();
            }
            else
            {
                onFailed.accept(error);
            }
        });
    }
}
