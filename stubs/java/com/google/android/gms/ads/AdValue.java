// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the value an ad earned.
package com.google.android.gms.ads;

/**
 * Carries no amount or currency, unlike the real AdValue, which reports micros and a currency
 * code.
 */
public class AdValue
{
}
