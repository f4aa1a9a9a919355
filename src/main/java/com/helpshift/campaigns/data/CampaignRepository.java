/*
 * The abstraction that CampaignUtils reads through; CampaignStorage implements it over shared
 * preferences.
 */
package com.helpshift.campaigns.data;

import com.helpshift.campaigns.models.Campaign;

import java.util.List;

/**
 * Where a profile's campaigns are read from.
 */
public interface CampaignRepository {
    List<Campaign> getCampaigns(String profileId);
}
