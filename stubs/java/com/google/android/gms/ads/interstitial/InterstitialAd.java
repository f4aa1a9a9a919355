// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): an interstitial ad; show runs showed, paid, dismissed on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd
{
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};
    private OnPaidEventListener paidListener;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback)
    {
        MobileAds.load(adUnitId, () -> loadCallback.onAdLoaded(new InterstitialAd()), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback)
    {
        callback = fullScreenContentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener)
    {
        paidListener = listener;
    }

    public void show(Activity activity)
    {
        // Nothing is drawn and the ad closes in the same task, with no onAdImpression or
        // onAdClicked, while a real ad stays on screen until the user closes it.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            callback.onAdShowedFullScreenContent();
            if (paidListener != null)
            {
                paidListener.onPaidEvent(new AdValue());
            }
            callback.onAdDismissedFullScreenContent();
        });
    }
}
