/*
 * Keeps a cached list of campaigns for the current profile and rebuilds it whenever any campaign
 * listener event arrives. Each of the six callbacks ignores its argument and replaces the cached
 * list with a fresh query against the store, keyed by the profile identifier held by the shared
 * campaign controller.
 */
package com.helpshift.campaigns;

import com.helpshift.campaigns.controllers.CampaignComponents;
import com.helpshift.campaigns.data.CampaignRepository;
import com.helpshift.campaigns.database.CampaignStorage;
import com.helpshift.campaigns.listeners.CampaignListener;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.campaigns.util.CampaignUtils;

import java.util.List;

public final class CampaignListUpdater implements CampaignListener {

    /**
     * Read on every reload; nothing in this class assigns it.
     */
    public CampaignStorage store;

    private static CampaignListUpdater instance;

    private CampaignRepository repository;

    /**
     * Replaced as a whole by each callback rather than updated in place.
     */
    private List<? extends Object> campaigns;

    private List<? extends Object> loadCampaigns() {
        // The profile identifier is read at call time, so after a profile switch the next reload
        // returns the new profile's campaigns.
        return CampaignUtils.getCampaigns(store, CampaignComponents.Holder.INSTANCE.controller.profile.identifier);
    }


    @Override
    public void onCampaignChanged(Campaign campaign) {
        campaigns = loadCampaigns();
    }

    @Override
    public void onIdChanged(String profileId) {
        campaigns = loadCampaigns();
    }

    @Override
    public void onStatusChanged(String campaignId) {
        campaigns = loadCampaigns();
    }

    @Override
    public void onRefresh() {
        campaigns = loadCampaigns();
    }

    @Override
    public void onFilterChanged(String filter) {
        campaigns = loadCampaigns();
    }

    @Override
    public void onClear() {
        campaigns = loadCampaigns();
    }

}
