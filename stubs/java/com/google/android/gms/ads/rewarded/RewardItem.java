// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the reward earned.
package com.google.android.gms.ads.rewarded;

/**
 * This stub has no getAmount or getType, unlike the SDK.
 */
public class RewardItem
{
}
