/*
 * Stores each setting under its own key in the private hs__sdk_settings preferences file, which is
 * looked up through AppContext on every call, so AppContext must hold a context first. Writes use
 * apply: they are visible in memory at once and reach disk later. Installation is detected by the
 * presence of the apiKey key, whatever its value.
 */
package com.helpshift.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.helpshift.util.AppContext;

/**
 * The SDK's settings, kept in the app's shared preferences so that they survive a restart.
 */
public final class SdkSettings {
    public static final String PREFERENCES = "hs__sdk_settings";

    private SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null removes the key instead of storing a value, so an unset integer reads back as null, not
     * 0.
     */
    private void putInteger(String key, Integer value) {
        if (value == null) {
            preferences().edit().remove(key).apply();
        } else {
            preferences().edit().putInt(key, value).apply();
        }
    }

    private Integer getInteger(String key) {
        SharedPreferences preferences = preferences();
        // contains tells an absent key apart from a stored 0, so the 0 default is never returned
        // for a missing key.
        return preferences.contains(key) ? preferences.getInt(key, 0) : null;
    }

    public void setInboxPollingEnabled(boolean enabled) {
        preferences().edit().putBoolean("inboxPollingEnabled", enabled).apply();
    }

    public boolean isInstalled() {
        // Only setInstallCredentials writes apiKey, so calling it is what makes this true.
        return preferences().contains("apiKey");
    }

    public void setInstallCredentials(String apiKey, String domain, String appId) {
        preferences().edit().putString("apiKey", apiKey).putString("domain", domain).putString("appId", appId).apply();
    }

    public void setFontPath(String fontPath) {
        preferences().edit().putString("fontPath", fontPath).apply();
    }

    public void setNotificationSound(Integer soundId) {
        putInteger("notificationSound", soundId);
    }

    public Integer getNotificationSound() {
        return getInteger("notificationSound");
    }

    public void setNotificationIcon(Integer iconId) {
        putInteger("notificationIcon", iconId);
    }

    public Integer getNotificationIcon() {
        return getInteger("notificationIcon");
    }

    public void setLargeNotificationIcon(Integer iconId) {
        putInteger("largeNotificationIcon", iconId);
    }

    public Integer getLargeNotificationIcon() {
        return getInteger("largeNotificationIcon");
    }

    public void setCampaignsNotificationChannelId(String channelId) {
        preferences().edit().putString("campaignsNotificationChannelId", channelId).apply();
    }

    public String getCampaignsNotificationChannelId() {
        // Returns null when never set. Null or empty makes NotificationChannelsManager fall back
        // to its default channel.
        return preferences().getString("campaignsNotificationChannelId", null);
    }

    public void setScreenOrientation(int orientation) {
        preferences().edit().putInt("screenOrientation", orientation).apply();
    }

    public void setHelpshiftBrandingDisabled(boolean disabled) {
        preferences().edit().putBoolean("disableHelpshiftBranding", disabled).apply();
    }

    public void setAnimationsDisabled(boolean disabled) {
        preferences().edit().putBoolean("disableAnimations", disabled).apply();
    }
}
