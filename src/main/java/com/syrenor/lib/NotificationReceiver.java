/*
 * Receives local-notification broadcasts and routes their JSON payload to native code, to the
 * system notification tray, or to both. onReceive parses the intent's "data" extra and passes it
 * to processNotification. That method forwards the payload on the GL thread when an activity
 * exists and calls showNotification when there is no activity or it is not visible. createChannels
 * fills the static channel map from resource arrays; on Android O and later it also syncs the
 * system channels. It must run before notifications are shown, or channel lookups fall back to
 * mDefaultChannel and per-channel sound and vibration settings are missing. When the app was
 * closed, the payload rides in the tap intent and handleActivation later forwards and removes it.
 */
package com.syrenor.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so channel data loaded by createChannels is shared by every receiver
 * instance and by the static helpers.
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Used only below Android O: when true, the sound comes from each notification's
     * "sound"/"soundPath" fields instead of the channel's ChannelParams.
     */
    private static boolean mOldSoundBehavior = false;

    private static final String LOG_TAG = "[NotificationReceiver] ";

    /**
     * Resource ids for one channel; an id of 0 means the resource was not found and yields an
     * empty string.
     */
    static class ChannelParams {
        private int mTitleId = 0;
        private int mDescriptionId = 0;
        private int mSoundId = 0;
        private boolean mUseVibro = false;

        ChannelParams(int titleId, int descrId, int soundId, boolean useVibro) {
            mTitleId = titleId;
            mDescriptionId = descrId;
            mSoundId = soundId;
            mUseVibro = useVibro;
        }

        /**
         * Guarding 0 avoids Resources.getString throwing NotFoundException for a missing title.
         */
        String getTitle(Resources res) {
            return mTitleId != 0 ? res.getString(mTitleId) : "";
        }

        String getDescription(Resources res) {
            return mDescriptionId != 0 ? res.getString(mDescriptionId) : "";
        }

        // Uri.EMPTY means "no sound", null means "system default sound"
        Uri getSound(Context ctx) {
            if (mSoundId == R.id.notif_sound_none) {
                return Uri.EMPTY;
            } else if (mSoundId == R.id.notif_sound_default) {
                return null;
            }
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(ctx.getPackageName())
                    .path(Integer.toString(mSoundId))
                    .build();
            return uri;
        }

        boolean getUseVibro() {
            return mUseVibro;
        }
    }

    /**
     * Keyed by channel id; rebuilt by loadChannels and read by registerChannels, showNotification
     * and checkChannelId.
     */
    private static HashMap<String, ChannelParams> gameChannels = new HashMap<>();
    /**
     * Holds "default" only until loadChannels reads R.string.notif_channel_default;
     * showNotification uses it when the payload names an unknown channel.
     */
    private static String mDefaultChannel = "default";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(LOG_TAG + "onReceive()");
        // A missing or malformed "data" extra gives null, so the broadcast is ignored; broadcasts
        // here are always treated as LOCAL.
        JSONObject data = getDataFromIntent(intent);
        if (data != null) {
            processNotification(data, NotificationType.LOCAL);
        }
    }

    public static final String INTENT_KEY = "com.syrenor.lib.NotificationInfo";

    public static void enableOldSoundBehavior(boolean enable) {
        mOldSoundBehavior = enable;
    }

    /**
     * Reads the payload that showNotification stores in the tap intent when the app was closed. It
     * encodes type "push" as 1 and anything else as 0, and "launchedNow" as 1 and anything else as
     * 0, the same numbers processNotification passes to native code.
     */
    public static void handleActivation(Intent activationIntent) {

        try {
            Bundle bundle = activationIntent.getExtras();
            if (bundle != null) {
                String notificationJSON = bundle.getString(INTENT_KEY);
                if (notificationJSON != null && !notificationJSON.isEmpty()) {
                    final JSONObject jNotification = new JSONObject(notificationJSON);
                    final String userInfo = jNotification.optString("userInfo");
                    final int type = jNotification.optString("type").equals("push") ? 1 : 0;
                    final int appStatus = jNotification.optString("appStatus").equals("launchedNow") ? 1 : 0;
                    Apollo.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Apollo.nativeOnNotificationReceived(type, appStatus, userInfo, jNotification);
                        }
                    });
                    // Removing the extra means a second call with the same intent finds nothing,
                    // so the notification is not delivered to native code twice.
                    activationIntent.removeExtra(INTENT_KEY);
                }
            }
        } catch (Exception e) {
            // Malformed JSON lands here too; the error is logged and nothing is forwarded.
            Logger.logError(LOG_TAG + "handleActivation Exception: " + e.toString());
        }
    }

    public enum NotificationType {
        LOCAL,
        PUSH,
    }

    /**
     * Builds gameChannels from three parallel resource arrays indexed alike: names, sound ids and
     * vibration flags. A name is kept only if a string resource notif_channel_title_<name> exists;
     * e.g. channel "promo" needs notif_channel_title_promo, and notif_channel_descr_promo is
     * optional.
     */
    private static void loadChannels(Context context) {
        TypedArray soundsArray = null;
        TypedArray vibroArray = null;
        try {
            // Access context
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            mDefaultChannel = resources.getString(R.string.notif_channel_default);
            Logger.logDebug(LOG_TAG + "Default channel set to " + mDefaultChannel);
            // Clearing first makes repeated calls rebuild the map instead of keeping channels
            // removed from resources.
            gameChannels.clear();
            String[] namesArray = resources.getStringArray(R.array.notifChannels);
            soundsArray = resources.obtainTypedArray(R.array.notifChannelsSound);
            vibroArray = resources.obtainTypedArray(R.array.notifChannelsVibro);
            // A length mismatch is only logged; the index guards below turn missing trailing
            // entries into no sound and no vibration.
            if (soundsArray.length() != namesArray.length) {
                Logger.logError(LOG_TAG + "Incorrect notification sound length");
            }
            if (vibroArray.length() != namesArray.length) {
                Logger.logError(LOG_TAG + "Incorrect notification vibro length");
            }
            for (int i = 0; i < namesArray.length; ++i) {
                String channelId = namesArray[i];
                int titleId = resources.getIdentifier("notif_channel_title_" + channelId,
                        "string", packageName);
                if (titleId != 0) {
                    int descrId = resources.getIdentifier("notif_channel_descr_" + channelId,
                            "string", packageName);
                    int soundId = soundsArray.length() > i ? soundsArray.getResourceId(i, 0) : 0;
                    if (soundId == 0) {
                        Logger.logWarning(LOG_TAG + "Sound will be disabled for channel " + channelId + " (sound id not set)");
                        // The "none" marker makes getSound return Uri.EMPTY, so a channel without
                        // a sound id is silent rather than using the default sound.
                        soundId = R.id.notif_sound_none;
                    }
                    boolean useVibro = false;
                    if (vibroArray.length() > i) {
                        useVibro = vibroArray.getBoolean(i, false);
                    } else {
                        Logger.logWarning(LOG_TAG + "Vibro will be disabled for channel " + channelId + " (flag not set)");
                    }
                    gameChannels.put(channelId, new ChannelParams(titleId, descrId, soundId, useVibro));
                } else {
                    Logger.logError(LOG_TAG + "Can't find channel title for " + channelId);
                }
            }
            // Only logged: showNotification will still use this id as its fallback even though it
            // has no entry.
            if (!checkChannelId(mDefaultChannel)) {
                Logger.logError(LOG_TAG + "Default notification channel " + mDefaultChannel + " wasn't registered");
            }
        } catch (Throwable e) {
            Logger.logError(LOG_TAG + "Exception while loading channels: " + e.getMessage());
        } finally {
            // TypedArrays are recycled in finally so they are released on both the normal and the
            // failure path.
            if (soundsArray != null) {
                soundsArray.recycle();
            }
            if (vibroArray != null) {
                vibroArray.recycle();
            }
        }
    }

    private static int getResourcesColorNew(@NonNull Resources res, int id) {
        return res.getColor(id, null);
    }

    private static int getResourcesColor(@NonNull Resources res, int id) {
        // Below Android M the one-argument getColor is used; from M on, the themed overload is
        // called with a null theme.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                res.getColor(id) : getResourcesColorNew(res, id);
    }

    /**
     * Creates one default-importance NotificationChannel per gameChannels entry and deletes system
     * channels whose ids are no longer in the map. A null sound leaves the channel's default
     * sound, while Uri.EMPTY is passed to setSound as is.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void registerChannels(Context context) {
        try {
            NotificationManager manager = NotificationReceiver.getManager(context);
            if (manager == null) {
                Logger.logError(LOG_TAG + "Null manager in createChannel");
                return;
            }
            List<NotificationChannel> oldChannels = manager.getNotificationChannels();
            Set<String> oldChannelIds = new HashSet<String>();
            if (oldChannels != null) {
                for (NotificationChannel oldChannel : oldChannels) {
                    oldChannelIds.add(oldChannel.getId());
                }
                Logger.logDebug(LOG_TAG + "Old channels: " + oldChannelIds);
            }
            // access resources
            Resources res = context.getResources();
            List<NotificationChannel> channels = new ArrayList<NotificationChannel>();
            for (Map.Entry<String, ChannelParams> item : gameChannels.entrySet()) {
                String channelId = item.getKey();
                ChannelParams params = item.getValue();
                NotificationChannel channel = new NotificationChannel(channelId,
                        params.getTitle(res), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(params.getDescription(res));
                Uri sound = params.getSound(context);
                if (sound != null) {
                    channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                channel.enableVibration(params.getUseVibro());
                channels.add(channel);
                Logger.logDebug(LOG_TAG + "Loaded notification channel data for: " + channelId);
                // Removing each current id leaves oldChannelIds holding only stale channels, the
                // ones deleted below.
                oldChannelIds.remove(channelId);
            }
            if (!oldChannelIds.isEmpty()) {
                Logger.logDebug(LOG_TAG + "Dropping old notification channels: " + oldChannelIds);
                for (String oldChannelId : oldChannelIds) {
                    manager.deleteNotificationChannel(oldChannelId);
                }
            }
            if (!channels.isEmpty()) {
                // For ids that already exist, the system keeps user-facing settings such as sound
                // and vibration; changing those resources does not alter channels that were
                // already created.
                manager.createNotificationChannels(channels);
            }
        } catch (Throwable e) {
            Logger.logError(LOG_TAG + "Exception while registering channels: " + e.getMessage());
        }
    }

    /**
     * Loading always runs, because pre-O devices still need gameChannels for sound and vibration
     * choices; only registration needs API 26.
     */
    public static void createChannels(Context context) {
        if (context == null) {
            Logger.logError(LOG_TAG + "Null context in createChannel");
            return;
        }
        loadChannels(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return; // nothing else to do
        }
        registerChannels(context);
    }

    /**
     * Returns null when the context is null or getSystemService throws a NullPointerException;
     * callers must check the result.
     */
    private static @Nullable NotificationManager getManager(Context context) {
        NotificationManager manager = null;
        if (context != null) {
            try {
                manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            } catch (NullPointerException e) {
                Logger.logError(LOG_TAG + "NPE in getSystemService for notification manager " + e.getMessage());
            }
        } else {
            Logger.logError(LOG_TAG + "Null context in getManager");
        }
        return manager;
    }

    /**
     * The payload must contain "message" and an integer "sound", or getString/getInt throws and
     * the catch at the end drops the notification. The title is always the app_name constant, not
     * a payload field.
     */
    public static void showNotification(Context context, JSONObject jNotification, boolean isAppClosed) {
        try {
            String title = GlobalConstants.getString("app_name", "");
            String activityName = GlobalConstants.getString("app_launch_activity", "");
            String notifMessage = jNotification.getString("message");
            int soundType = jNotification.getInt("sound");

            Logger.logDebug(LOG_TAG + "showNotification(): " + notifMessage);

            Resources res = context.getResources();
            int smallIcon = res.getIdentifier("ic_notif", "drawable", context.getPackageName());
            int largeIcon = res.getIdentifier("ic_notif_large", "drawable", context.getPackageName());

            String channelId = mDefaultChannel;
            if (smallIcon == 0) {
                Logger.logError(LOG_TAG + "showNotification(): can't find resource ic_notif");
                // Falls back to the launcher icon; if that is missing too, smallIcon stays 0.
                smallIcon = res.getIdentifier("ic_launcher", "drawable", context.getPackageName());
            }
            String jNotifChannel = jNotification.optString("notifChannel");
            if (checkChannelId(jNotifChannel)) {
                channelId = jNotifChannel;
            } else {
                Logger.logWarning(LOG_TAG + "Unknown notification channel " + jNotifChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    channelId)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(notifMessage)
                    .setTicker(notifMessage)
                    .setAutoCancel(true);
            // Below O, channels carry no sound or vibration, so these are set on the builder
            // itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (mOldSoundBehavior) {
                    if (soundType == 1) {
                        // Maps a path to a raw resource name, e.g. "Sfx/Bell" becomes "sfx_bell".
                        String sound = jNotification.getString("soundPath").replace('/', '_')
                                .toLowerCase(Locale.US);
                        int sound_id = res.getIdentifier(sound, "raw", context.getPackageName());
                        if (sound_id != 0) {
                            builder.setSound(
                                    Uri.parse("android.resource://" +
                                            context.getPackageName() + "/" + sound_id)
                            );
                        } else {
                            Logger.logError(LOG_TAG + "showNotification(): can't find sound resource " + sound);
                        }
                        // Defaults are cleared so the custom sound, or silence if it was not
                        // found, is not overridden by the default sound.
                        builder.setDefaults(0);
                    } else if (soundType == 2) {
                        builder.setDefaults(0);
                    } else {
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                } else {
                    // Sound type 2 always mutes. Otherwise the channel decides: Uri.EMPTY mutes,
                    // null adds DEFAULT_SOUND, any other URI is set explicitly. An unknown channel
                    // has no params, so it gets the default sound and no vibration.
                    int defaults = 0;
                    ChannelParams channelParams = gameChannels.get(channelId);
                    Uri sound = null;
                    if (channelParams != null) {
                        sound = channelParams.getSound(context);
                    }
                    // The reference comparison works because getSound returns the Uri.EMPTY
                    // constant itself.
                    if ((soundType != 2) && (sound != Uri.EMPTY)) {
                        if (sound == null) {
                            defaults |= Notification.DEFAULT_SOUND;
                        } else {
                            builder.setSound(sound);
                        }
                    }
                    if (channelParams != null && channelParams.getUseVibro()) {
                        defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    builder.setDefaults(defaults);
                }
            }
            if (largeIcon != 0) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int notifBkgColor = res.getIdentifier("color_notif_bkg", "color", context.getPackageName());
                if (notifBkgColor != 0) {
                    builder.setColor(getResourcesColor(res, notifBkgColor));
                }
            }
            // Uses the "notification" layout when it exists. Otherwise it uses
            // "notification_default", but only if the notif_background drawable also exists. Note
            // that notifIcon is reassigned inside the condition; e.g. with no "notification"
            // layout, a present "notification_default" and no background drawable, no custom view
            // is applied.
            int notifIcon = res.getIdentifier("notification", "layout", context.getPackageName());
            int notifBackground = res.getIdentifier("notif_background", "drawable", context.getPackageName());
            boolean notifLayoutFound = notifIcon != 0;
            if (!notifLayoutFound) {
                notifLayoutFound = (notifIcon = res.getIdentifier("notification_default", "layout", context.getPackageName())) != 0 &&
                        (notifBackground != 0);
            }
            if (notifLayoutFound) {
                RemoteViews contentView = new RemoteViews(context.getPackageName(), notifIcon);
                if (notifBackground != 0) {
                    // The background bitmap is applied only when the layout has a view with id
                    // notif_background.
                    int background = res.getIdentifier("notif_background", "id", context.getPackageName());
                    if (background != 0) {
                        Bitmap notificationBackground = BitmapFactory.decodeResource(context.getResources(), notifBackground);
                        contentView.setImageViewBitmap(background, notificationBackground);
                    }
                }
                if (largeIcon != 0) {
                    int image = res.getIdentifier("notif_image", "id", context.getPackageName());
                    if (image != 0) {
                        Bitmap notificationImage = BitmapFactory.decodeResource(context.getResources(), largeIcon);
                        contentView.setImageViewBitmap(image, notificationImage);
                    }
                }

                // Title and message views, and their colors, are each optional; any missing id is
                // skipped.
                int titleView = res.getIdentifier("notif_title", "id", context.getPackageName());
                if (titleView != 0) {
                    contentView.setTextViewText(titleView, title);
                    int textColorId = res.getIdentifier("color_notif_title", "color", context.getPackageName());
                    if (textColorId != 0) {
                        contentView.setTextColor(titleView, getResourcesColor(res, textColorId));
                    }
                }

                int messageView = res.getIdentifier("notif_message", "id", context.getPackageName());
                if (messageView != 0) {
                    contentView.setTextViewText(messageView, notifMessage);
                    int textColorId = res.getIdentifier("color_notif_text", "color", context.getPackageName());
                    if (textColorId != 0) {
                        contentView.setTextColor(messageView, getResourcesColor(res, textColorId));
                    }
                }

                builder.setContent(contentView);
                // Clearing the style keeps the custom content view from being replaced by a
                // style's layout.
                builder.setStyle(null);
            }

            // An empty or unknown activity name makes Class.forName throw, so nothing is posted.
            Intent notificationIntent = new Intent(context, Class.forName(activityName));
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            // Only a launch from a closed state carries the payload; handleActivation reads it
            // back when the activity starts.
            if (isAppClosed) {
                notificationIntent.putExtra(INTENT_KEY, jNotification.toString());
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, and the newest extras replace earlier ones.
            PendingIntent mIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(mIntent);

            // Add as notification
            NotificationManager manager = getManager(context);
            if (manager != null) {
                // The fixed id 0 makes each new notification replace the one already shown.
                manager.notify(0, builder.build());
            } else {
                Logger.logError(LOG_TAG + "showNotification(): null manager");
            }
        } catch (Exception e) {
            Logger.logError(LOG_TAG + "showNotification(): " + e.toString());
        }
    }

    /**
     * Adds "type" and "appStatus" to the caller's JSON object, then delivers it. Native code gets
     * it only while an activity exists; in that case isAppClosed is false, so appStatus is sent as
     * 0.
     */
    public static void processNotification(JSONObject jNotification,
                                           final NotificationType type) {
        Context context = Apollo.getContext();
        ApolloActivity activity = Apollo.getActivity();
        final boolean isAppClosed = activity == null;

        if (jNotification == null) {
            return;
        }

        try {
            final String userInfo = jNotification.optString("userInfo");

            // These fields travel with the tap intent and are decoded again by handleActivation.
            jNotification.put("type", type == NotificationType.LOCAL ? "local" : "push");
            jNotification.put("appStatus", isAppClosed ? "launchedNow" : "alreadyRunning");

            final boolean hasActivity = activity != null;
            if (hasActivity) {
                Apollo.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Apollo.nativeOnNotificationReceived(
                                type == NotificationType.LOCAL ? 0 : 1,
                                isAppClosed ? 1 : 0, userInfo, jNotification);
                    }
                });
            }

            // With no activity the payload goes only to the tray; with a hidden activity it goes
            // to both native code and the tray; with a visible activity it goes only to native
            // code.
            if (activity == null || !activity.isVisible) {
                showNotification(context, jNotification, !hasActivity);
            }
        } catch (Exception e) {
            Logger.logError(LOG_TAG + "processNotification Exception: " + e.getMessage());
        }
    }

    /**
     * Returns false until loadChannels has put the id in gameChannels.
     */
    private static boolean checkChannelId(String channelId) {
        return channelId != null && gameChannels != null && gameChannels.containsKey(channelId);
    }

    private static JSONObject getDataFromIntent(Intent intent) {
        JSONObject json = null;
        // Only the "data" string extra is read; its absence and bad JSON both give null.
        String jsonStr = intent.getStringExtra("data");
        if (jsonStr != null) {
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                Logger.logError(LOG_TAG + "error parsing intent: invalid JSON string");
                return null;
            }
        } else {
            Logger.logError(LOG_TAG + "error parsing intent: no data field in the intent!");
        }

        return json;
    }

}
