// Stand-in for the Google Play Billing Library (not served here): a result: response code and debug message.
package com.android.billingclient.api;

public final class g
{
    public final int a;
    public final String b;

    public g(int responseCode, String debugMessage)
    {
        a = responseCode;
        b = debugMessage;
    }
}
