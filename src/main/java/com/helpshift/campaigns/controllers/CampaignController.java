/*
 * Decides whether campaigns are on and whether one is waiting for the current user. The shared
 * Profile's identifier picks which stored list is read from CampaignStore, and its properties are
 * what matchesProperty compares against. Availability requires the SDK to be installed first; only
 * then are the profile's campaigns scanned.
 */
package com.helpshift.campaigns.controllers;

import com.helpshift.CampaignCriteria;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.campaigns.models.PropertyValue;
import com.helpshift.campaigns.store.CampaignStore;
import com.helpshift.campaigns.util.CampaignUtils;
import com.helpshift.settings.SettingsComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the campaign queries from the storage and the current profile.
 */
public final class CampaignController {
    /**
     * The user campaigns are shown to: its id and its properties.
     */
    public static final class Profile {
        /**
         * Null by default. While it is null, no stored campaigns are read, so nothing is
         * available.
         */
        public volatile String identifier;
        public final Map<String, PropertyValue> properties = new ConcurrentHashMap<>();
    }

    public final Profile profile = new Profile();

    /**
     * Campaigns are enabled once the SDK is installed.
     */
    public boolean isEnabled() {
        return SettingsComponent.Holder.INSTANCE.sdkSettings.isInstalled();
    }

    /**
     * True when the current profile has an unread campaign that meets the criteria.
     */
    public boolean isCampaignAvailable(CampaignCriteria criteria) {
        if (!isEnabled()) {
            return false;
        }
        for (Campaign campaign : CampaignUtils.getCampaigns(CampaignStore.Holder.INSTANCE, profile.identifier)) {
            if (!campaign.read && (criteria == null || criteria.campaignId == null || criteria.campaignId.equals(campaign.identifier))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a null key or when the profile lacks the key. Numbers compare by double
     * value, so a stored 3 matches 3.0. The value argument must be non-null.
     */
    public boolean matchesProperty(String key, PropertyValue value) {
        return key != null && value.equals(profile.properties.get(key));
    }
}
