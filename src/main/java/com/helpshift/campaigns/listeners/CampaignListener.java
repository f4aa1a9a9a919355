/*
 * Callbacks for a changed campaign, a new profile id, a campaign status change by id, a filter
 * change, a refresh and a clear.
 */
package com.helpshift.campaigns.listeners;

import com.helpshift.campaigns.models.Campaign;

public interface CampaignListener {
    void onCampaignChanged(Campaign campaign);

    void onIdChanged(String profileId);

    void onStatusChanged(String campaignId);

    void onRefresh();

    void onFilterChanged(String filter);

    void onClear();
}
