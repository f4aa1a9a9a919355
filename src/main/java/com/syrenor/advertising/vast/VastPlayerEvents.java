/*
 * Ad outcome notifications sent to the app. The load callbacks carry the request tag.
 */
package com.syrenor.advertising.vast;

public interface VastPlayerEvents
{
    void onVideoAdComplete();
    void onVideoAdDismiss();
    void onVideoAdError(String category);
    void onVideoAdLoadFailed(String tag);
    void onVideoAdLoadSuccess(String tag);
    void onVideoAdShowFailed();
    void onVideoAdShowStarted();
}
