// Stand-in for the Google Play Billing Library (not served here): purchase flow parameters.
package com.android.billingclient.api;

/**
 * This stub's builder checks nothing: the product details and the other fields are copied as set,
 * even when null.
 */
public final class f
{
    m skuDetails;
    String oldPurchaseToken;
    int prorationMode;

    public static a a()
    {
        return new a();
    }

    public static final class a
    {
        public String a;
        public int b;
        private m skuDetails;

        public a a(m details)
        {
            skuDetails = details;
            return this;
        }

        public f a()
        {
            f params = new f();
            params.skuDetails = skuDetails;
            params.oldPurchaseToken = a;
            params.prorationMode = b;
            return params;
        }
    }

    public static final class b
    {
        public String a;
        public int b;

        public b(byte unused)
        {
        }

        public static final class a
        {
            public String a;
            public int b;

            public a(byte unused)
            {
            }
        }
    }
}
