/*
 * Assigns a channel to a built notification, which Android 8.0 and later require before showing
 * it. Older versions get the notification back unchanged. A channel id stored in SdkSettings is
 * used as given. Otherwise the default channel is created once, with the campaigns channel name
 * and default importance, and later calls find it already there.
 */
package com.helpshift.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.helpshift.R;
import com.helpshift.settings.SettingsComponent;

/**
 * Puts the SDK's notifications on their channel: the one the app named in the SDK's setup, else
 * the SDK's own default channel, created when first used.
 */
public final class NotificationChannelsManager {
    public enum NotificationChannelType {
        CAMPAIGN
    }

    public static final String DEFAULT_CAMPAIGN_CHANNEL_ID = "helpshift_campaigns_channel";

    private final Context context;

    public NotificationChannelsManager(Context context) {
        this.context = context;
    }

    public Notification applyChannel(Notification notification, NotificationChannelType type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return notification;
        }
        String channelId = SettingsComponent.Holder.INSTANCE.sdkSettings.getCampaignsNotificationChannelId();
        if (TextUtils.isEmpty(channelId)) {
            channelId = DEFAULT_CAMPAIGN_CHANNEL_ID;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getString(R.string.hs__campaigns_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // recoverBuilder rebuilds a builder from the existing notification, so only the channel
        // changes. The result is a new Notification object.
        return Notification.Builder.recoverBuilder(context, notification).setChannelId(channelId).build();
    }
}
