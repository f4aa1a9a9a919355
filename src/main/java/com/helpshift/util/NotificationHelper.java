/*
 * Posts and cancels notifications by a tag plus one fixed id. Each campaign id therefore names its
 * own notification slot, and a new post for the same id replaces the old one.
 */
package com.helpshift.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Campaign notifications are posted under the campaign's id, so that they can be cancelled by it.
 */
public final class NotificationHelper {
    private static final int NOTIFICATION_ID = 1;

    public static void showNotification(Context context, String id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, NOTIFICATION_ID, notification);
        }
    }

    public static void cancelNotification(String id) {
        Context context = AppContext.getContext();
        // Without an app context set, nothing is cancelled.
        NotificationManager manager = context != null ? (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) : null;
        if (manager != null) {
            manager.cancel(id, NOTIFICATION_ID);
        }
    }
}
