/*
 * Guards campaign reads: a null profile id returns a new empty list, so repositories are never
 * called with a null key.
 */
package com.helpshift.campaigns.util;

import com.helpshift.campaigns.data.CampaignRepository;
import com.helpshift.campaigns.models.Campaign;

import java.util.ArrayList;
import java.util.List;

public final class CampaignUtils {
    /**
     * The profile's campaigns; none without a profile.
     */
    public static List<Campaign> getCampaigns(CampaignRepository repository, String profileId) {
        return profileId == null ? new ArrayList<Campaign>() : repository.getCampaigns(profileId);
    }
}
