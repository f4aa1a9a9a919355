// Stand-in for the Google Play Billing Library (not served here): the billing client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * Abstract only: this stub's builder stores its fields but has no step that builds a client.
 */
public abstract class c
{
    public abstract void a(e listener);

    public abstract void a(n params, o listener);

    public abstract void a(String skuType, k listener);

    public abstract g a(Activity activity, f params);

    public abstract void a(h params, i listener);

    public abstract void a(com.android.billingclient.api.a params, b listener);

    public static final class a
    {
        public boolean b;
        public final Context c;
        public l d;

        public a(Context context)
        {
            c = context;
        }
    }
}
