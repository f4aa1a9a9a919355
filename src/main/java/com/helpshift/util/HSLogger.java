/*
 * Sends every SDK log line to Android's debug log. Extras, when present, are appended to the
 * message in array form.
 */
package com.helpshift.util;

import android.util.Log;

import com.helpshift.logger.model.LogExtra;

import java.util.Arrays;

public final class HSLogger {
    public static void log(String tag, String message, Throwable throwable, LogExtra[] extras) {
        Log.d(tag, extras != null ? message + " " + Arrays.toString(extras) : message, throwable);
    }
}
