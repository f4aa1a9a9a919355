// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the callbacks of an ad shown full screen.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
    public void onAdShowedFullScreenContent()
    {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError)
    {
    }

    public void onAdDismissedFullScreenContent()
    {
    }

    public void onAdClicked()
    {
    }

    public void onAdImpression()
    {
    }
}
