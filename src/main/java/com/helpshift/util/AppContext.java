/*
 * Returns null until setContext runs. volatile makes the stored context visible to every thread
 * that reads it.
 */
package com.helpshift.util;

import android.content.Context;

/**
 * The application context the SDK was set up with.
 */
public final class AppContext {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
