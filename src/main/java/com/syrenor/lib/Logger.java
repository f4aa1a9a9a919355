/*
 * Writes engine messages to the Android log under one fixed tag, at debug, warning or error level.
 */
package com.syrenor.lib;

import android.util.Log;

public class Logger
{
    private static final String TAG = "ApolloEngine";

    public static void logDebug(String message)
    {
        Log.d(TAG, message);
    }

    public static void logWarning(String message)
    {
        Log.w(TAG, message);
    }

    public static void logError(String message)
    {
        Log.e(TAG, message);
    }
}
