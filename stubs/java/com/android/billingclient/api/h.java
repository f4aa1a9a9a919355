// Stand-in for the Google Play Billing Library (not served here): consume parameters.
package com.android.billingclient.api;

public final class h
{
    public String a;

    public h(byte unused)
    {
    }

    public static final class a
    {
        public String a;

        public a(byte unused)
        {
        }
    }
}
