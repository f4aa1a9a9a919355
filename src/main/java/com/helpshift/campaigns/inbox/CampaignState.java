/*
 * Holds the list the inbox shows and at most one campaign awaiting deletion. Callers set
 * pendingDelete and pendingDeleteIndex themselves. commitDelete removes that campaign from the
 * storage and clears both fields, so a second call leaves the storage alone.
 */
package com.helpshift.campaigns.inbox;

import com.helpshift.campaigns.database.CampaignStorage;
import com.helpshift.campaigns.models.Campaign;

import java.util.List;

/**
 * The inbox's list of a profile's campaigns. A removed campaign stays pending, at its old index,
 * until commitDelete deletes it from the storage.
 */
public final class CampaignState {
    private final CampaignStorage storage;
    private final String profileId;
    public List<Campaign> campaigns;
    public Campaign pendingDelete;
    /**
     * A value of -1 means nothing is pending. commitDelete resets it to -1 together with
     * pendingDelete.
     */
    public int pendingDeleteIndex = -1;

    public CampaignState(CampaignStorage storage, String profileId, List<Campaign> campaigns) {
        this.storage = storage;
        this.profileId = profileId;
        this.campaigns = campaigns;
    }

    public int getCount() {
        // A null list counts as empty.
        return campaigns != null ? campaigns.size() : 0;
    }

    /**
     * Null for a position outside the list.
     */
    public Campaign getCampaign(int position) {
        return position >= 0 && position < getCount() ? campaigns.get(position) : null;
    }

    public void commitDelete() {
        if (pendingDelete != null) {
            storage.deleteCampaign(profileId, pendingDelete.identifier);
        }
        pendingDelete = null;
        pendingDeleteIndex = -1;
    }
}
