/*
 * Names the campaign that CampaignController.isCampaignAvailable looks for. A null id matches any
 * unread campaign.
 */
package com.helpshift;

/**
 * What a campaign must be to count as available: the campaign with this id, or any campaign when
 * the id is null.
 */
public final class CampaignCriteria {
    public final String campaignId;

    public CampaignCriteria(String campaignId) {
        this.campaignId = campaignId;
    }
}
