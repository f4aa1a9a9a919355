/*
 * Reads the campaign id, title and message extras of a push intent and builds a
 * NotificationCompat.Builder from them. The icon and sound settings come from SdkSettings. Callers
 * post or further adjust the returned builder themselves.
 */
package com.helpshift.campaigns.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.helpshift.settings.SdkSettings;
import com.helpshift.settings.SettingsComponent;

/**
 * Campaign push notifications. The push intent carries the campaign's id, title and message as
 * extras.
 */
public final class CampaignNotifications {
    public static final String EXTRA_CAMPAIGN_ID = "campaign_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";

    public static String getCampaignId(Intent intent) {
        return intent.getStringExtra(EXTRA_CAMPAIGN_ID);
    }

    /**
     * Null when the intent names no campaign. The notification's icons and sound are the ones the
     * SDK was set up with, its tap opens the app with the push's extras. Each campaign's tap has
     * its own request code, so a later push does not replace an earlier one's extras.
     */
    public static NotificationCompat.Builder buildNotification(Context context, Intent intent) {
        if (TextUtils.isEmpty(getCampaignId(intent))) {
            return null;
        }
        SdkSettings settings = SettingsComponent.Holder.INSTANCE.sdkSettings;
        String title = intent.getStringExtra(EXTRA_TITLE);
        // A missing or empty title falls back to the app's label, as the package manager reports
        // it.
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        // Without a stored icon, the app's own icon is used, because a notification needs a small
        // icon.
        Integer icon = settings.getNotificationIcon();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon != null ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setAutoCancel(true);
        Integer largeIcon = settings.getLargeNotificationIcon();
        // The large icon is set only when one is stored. A resource that cannot be decoded yields
        // a null bitmap.
        if (largeIcon != null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        Integer sound = settings.getNotificationSound();
        // Builds an android.resource URI from the package name and the raw resource id.
        if (sound != null) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + sound));
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app without a launcher activity gets no tap action.
        if (launchIntent != null) {
            launchIntent.putExtras(intent);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code. FLAG_IMMUTABLE stops the receiver from altering the intent, and apps
            // targeting Android 12 or later must specify a mutability flag.
            builder.setContentIntent(PendingIntent.getActivity(context, getCampaignId(intent).hashCode(), launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }
}
