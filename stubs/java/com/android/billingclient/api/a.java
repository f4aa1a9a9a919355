// Stand-in for the Google Play Billing Library (not served here): acknowledge parameters.
package com.android.billingclient.api;

public final class a
{
    public String a;

    public a(byte unused)
    {
    }

    public static final class a_2
    {
        public String a;

        public a_2(byte unused)
        {
        }
    }
}
