// Stand-in for the Google Play Billing Library (not served here): product details query parameters.
package com.android.billingclient.api;

import java.util.List;

public final class n
{
    public String a;
    public List<String> b;

    public static final class a
    {
        public String a;
        public List<String> b;

        public a(byte unused)
        {
        }
    }
}
