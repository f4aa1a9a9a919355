/*
 * Copies a profile's stored campaigns into a CampaignState when constructed, and answers
 * per-position questions from that copy. A null profile gives an empty list. Each accessor returns
 * false or null for a position outside the list instead of throwing.
 */
package com.helpshift.campaigns.datasource;

import com.helpshift.campaigns.database.CampaignStorage;
import com.helpshift.campaigns.inbox.CampaignState;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.campaigns.util.CampaignUtils;

import java.util.ArrayList;

/**
 * The inbox's campaigns of one profile, read from the storage.
 */
public final class CampaignDataSource {
    public final CampaignState state;

    public CampaignDataSource(CampaignStorage storage, String profileId) {
        // Wraps the result in a new ArrayList so the state can change its list without touching
        // what the storage returned.
        state = new CampaignState(storage, profileId, new ArrayList<>(CampaignUtils.getCampaigns(storage, profileId)));
    }

    public boolean isRead(int position) {
        Campaign campaign = state.getCampaign(position);
        return campaign != null && campaign.read;
    }

    public boolean isSeen(int position) {
        Campaign campaign = state.getCampaign(position);
        return campaign != null && campaign.seen;
    }

    public String getCampaignId(int position) {
        Campaign campaign = state.getCampaign(position);
        return campaign != null ? campaign.identifier : null;
    }
}
