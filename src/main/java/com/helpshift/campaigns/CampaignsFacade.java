/*
 * Serves as the campaigns entry point for SDK callbacks, through a single instance exposed by the
 * nested Holder. initCore only records the application context. initCampaigns installs the
 * campaigns provider, runs the initializer, touches the shared singletons, then copies entries
 * from the config map into the settings, falling back to defaults for some keys when a key is
 * missing or has the wrong type. Enablement, availability and property-matching queries are passed
 * to the shared campaign controller. Notifications are built, moved onto the campaign channel and
 * shown, and the listener callbacks do nothing.
 */
package com.helpshift.campaigns;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.helpshift.CampaignCriteria;
import com.helpshift.analytics.Analytics;
import com.helpshift.callbacks.SdkCallbacks;
import com.helpshift.campaigns.controllers.CampaignComponents;
import com.helpshift.campaigns.data.SdkConfig;
import com.helpshift.campaigns.listeners.CampaignListener;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.campaigns.models.PropertyValue;
import com.helpshift.campaigns.providers.CampaignsProvider;
import com.helpshift.campaigns.store.CampaignStore;
import com.helpshift.campaigns.util.CampaignNotifications;
import com.helpshift.executors.ActionExecutor;
import com.helpshift.executors.CampaignActionExecutor;
import com.helpshift.init.Initializer;
import com.helpshift.notifications.NotificationChannelsManager;
import com.helpshift.providers.Providers;
import com.helpshift.settings.SettingsComponent;
import com.helpshift.util.AppContext;
import com.helpshift.util.NotificationHelper;
import com.helpshift.util.async.AsyncRunner;

import java.util.Map;

public final class CampaignsFacade implements SdkCallbacks, CampaignListener {

    public static final class Holder {
        /**
         * Created when Holder is first used, which the JVM's class initialization makes happen
         * once even across threads; the package-private constructor keeps other packages from
         * creating more instances.
         */
        public static final CampaignsFacade INSTANCE = new CampaignsFacade();
    }

    CampaignsFacade() {
    }

    @Override
    public ActionExecutor createActionExecutor() {
        return new CampaignActionExecutor();
    }

    @Override
    public final void initCore(Application context, String apiKey, String domain, String appId,
                               Map<String, Object> config) {
        // Only the context is kept here; the key, domain, id and config are ignored, and
        // credentials are stored only by initCampaigns.
        AppContext.setContext(context);
    }

    @Override
    public void initCampaigns(Application context, String apiKey, String domain,
                              String appId, Map<String, Object> config) {
        // The provider is installed before Initializer.init runs and before any singleton below is
        // first looked up.
        Providers.campaignsProvider = new CampaignsProvider();
        Initializer.init();
        SdkConfig sdkConfig = SdkConfig.Holder.INSTANCE;
        SettingsComponent settingsComponent = SettingsComponent.Holder.INSTANCE;

        Object inboxPollingEnabledObject = config.get("enableInboxPolling");
        // Polling defaults to on: a missing key or a non-Boolean value, for example the string
        // "false", yields true.
        boolean isInboxPollingEnabled = (inboxPollingEnabledObject instanceof Boolean) ? (boolean)inboxPollingEnabledObject : true;

        settingsComponent.sdkSettings.setInboxPollingEnabled(isInboxPollingEnabled);

        // Looked up for their side effect of creating the singletons
        Analytics analytics = Analytics.Holder.INSTANCE;
        CampaignComponents campaignComponents = CampaignComponents.Holder.INSTANCE;
        CampaignStore campaignStore = CampaignStore.Holder.INSTANCE;

        // First launch is decided from the installed state read before setInstallCredentials is
        // called below.
        if(SettingsComponent.Holder.INSTANCE.sdkSettings.isInstalled()) {
            SettingsComponent.Holder.INSTANCE.firstLaunch.set(false);
        } else {
            SettingsComponent.Holder.INSTANCE.firstLaunch.set(true);
        }

        SettingsComponent.Holder.INSTANCE.sdkSettings.setInstallCredentials(apiKey, domain, appId);

        Object fontFamilyObject = config.get("font");
        // A missing or non-String font value resets the font path to null rather than keeping an
        // earlier one.
        if (fontFamilyObject instanceof String) {
            String fontFamily = (String)fontFamilyObject;
            SettingsComponent.Holder.INSTANCE.sdkSettings.setFontPath(fontFamily);

        } else {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setFontPath(null);
        }

        // Sound, both icons and the channel id are written only when present with the right type;
        // otherwise the earlier stored values stay. Font, orientation, SDK type, branding and
        // animations instead always receive a value.
        Object notificationSound = config.get("notificationSound");
        if (notificationSound != null && notificationSound instanceof Integer) {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setNotificationSound((Integer) notificationSound);
        }

        Object notificationIcon = config.get("notificationIcon");
        if (notificationIcon != null && notificationIcon instanceof Integer) {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setNotificationIcon((Integer)notificationIcon);
        }

        Object campaignsNotificationChannelId = config.get("campaignsNotificationChannelId");

        if(campaignsNotificationChannelId instanceof String) {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setCampaignsNotificationChannelId((String)campaignsNotificationChannelId);
        }

        Object largeNotificationIcon = config.get("largeNotificationIcon");
        if (largeNotificationIcon != null && largeNotificationIcon instanceof Integer) {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setLargeNotificationIcon((Integer) largeNotificationIcon);
        }

        Object screenOrientationObject = config.get("screenOrientation");
        // Only an Integer is accepted, so a Long such as 1L also falls back to -1.
        if (screenOrientationObject instanceof Integer) {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setScreenOrientation((int) screenOrientationObject);
        } else {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setScreenOrientation(-1);
        }

        Object sdkTypeObject = config.get("sdkType");
        // The SDK type defaults to "android" when the key is absent or not a String.
        if(sdkTypeObject != null && sdkTypeObject instanceof String) {
            campaignComponents.settings.setSdkType((String) sdkTypeObject);
        } else {
            campaignComponents.settings.setSdkType("android");
        }

        Object disableHSBrandingObject = config.get("disableHelpshiftBranding");
        // Branding is disabled only by an explicit Boolean true; absence or any other type stores
        // false, and animations follow the same rule below.
        if (disableHSBrandingObject != null && disableHSBrandingObject instanceof Boolean) {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setHelpshiftBrandingDisabled((boolean) disableHSBrandingObject);
        } else {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setHelpshiftBrandingDisabled(false);
        }

        Object disableAnimationsObject = config.get("disableAnimations");
        if (disableAnimationsObject instanceof Boolean) {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setAnimationsDisabled((boolean)disableAnimationsObject);
        } else {
            SettingsComponent.Holder.INSTANCE.sdkSettings.setAnimationsDisabled(false);
        }
    }

    @Override
    public final boolean isEnabled() {
        // Enablement is answered entirely by the shared controller.
        return CampaignComponents.Holder.INSTANCE.controller.isEnabled();
    }

    @Override
    public final boolean isCampaignAvailable(CampaignCriteria criteria) {
       return CampaignComponents.Holder.INSTANCE.controller.isCampaignAvailable(criteria);
    }

    @Override
    public void showNotification(Context context, Intent intent) {
        NotificationCompat.Builder notificationBuilder = CampaignNotifications.buildNotification(context, intent);
        // With a null builder nothing is shown and no channel manager is created.
        if (notificationBuilder != null) {
            String campaignId = CampaignNotifications.getCampaignId(intent);
            Notification notification = notificationBuilder.build();

            NotificationChannelsManager notificationChannelsManager = new NotificationChannelsManager(context);
            // The instance returned for the campaign channel type, not the one built above, is
            // what gets shown.
            notification = notificationChannelsManager.applyChannel(notification, NotificationChannelsManager.NotificationChannelType.CAMPAIGN);

            // The campaign id passed here is the same id the inbox adapter passes to
            // cancelNotification when a campaign is removed.
            NotificationHelper.showNotification(context, campaignId , notification);
        }
    }

    @Override
    public void dispatchAction(Context context, String dispatchArgument) {
        // The context is unused; only the argument string reaches the settings dispatcher.
        CampaignComponents.Holder.INSTANCE.settings.dispatch(dispatchArgument);
    }

    /**
     * All six listener callbacks are empty.
     */
    @Override
    public void onCampaignChanged(Campaign campaign) {

    }

    @Override
    public void onIdChanged(String profileId) {

    }

    @Override
    public void onStatusChanged(String campaignId) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onFilterChanged(String filter) {

    }

    @Override
    public void onClear() {

    }

    public static boolean matchesProperty(String key, Object targetValue) {
        // Waits on the shared async runner before querying, then wraps the raw target value in a
        // PropertyValue for the controller's comparison.
        AsyncRunner.Holder.INSTANCE.awaitReady();
        return CampaignComponents.Holder.INSTANCE.controller.matchesProperty(key, new PropertyValue(targetValue));
    }
}
