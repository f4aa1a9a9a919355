/*
 * Persists campaigns as one JSON array string per profile id in the private hs__campaigns
 * preferences file. Each write reads the whole list, changes it in memory and writes it all back.
 * All public methods are synchronized, so two of these cycles on one instance cannot interleave
 * and lose an update. Reads never throw outward: bad JSON is logged, and the campaigns parsed
 * before the error are returned.
 */
package com.helpshift.campaigns.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.helpshift.campaigns.data.CampaignRepository;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.util.AppContext;
import com.helpshift.util.HSLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Campaigns kept per profile, in the app's shared preferences: one JSON list a profile.
 */
public class CampaignStorage implements CampaignRepository {
    private static final String PREFERENCES = "hs__campaigns";

    private SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized List<Campaign> getCampaigns(String profileId) {
        List<Campaign> campaigns = new ArrayList<>();
        try {
            // A profile with nothing stored reads as "[]", which gives an empty list.
            JSONArray list = new JSONArray(preferences().getString(profileId, "[]"));
            for (int i = 0; i < list.length(); ++i) {
                JSONObject item = list.getJSONObject(i);
                // Only id is required. A missing id throws JSONException and stops the read at
                // that entry. The other fields default to an empty string, 0 or false.
                campaigns.add(new Campaign(item.getString("id"), item.optString("title"), item.optString("body"),
                        item.optString("iconUrl"), item.optString("iconFilePath"), item.optLong("createdAt"),
                        item.optBoolean("read"), item.optBoolean("seen")));
            }
        } catch (JSONException e) {
            HSLogger.log("Helpshift_CampaignDB", "Unreadable campaigns of " + profileId, e, null);
        }
        return campaigns;
    }

    private void putCampaigns(String profileId, List<Campaign> campaigns) {
        JSONArray list = new JSONArray();
        try {
            for (Campaign campaign : campaigns) {
                list.put(new JSONObject().put("id", campaign.identifier).put("title", campaign.title)
                        .put("body", campaign.body).put("iconUrl", campaign.iconUrl)
                        .put("iconFilePath", campaign.iconFilePath).put("createdAt", campaign.createdAt)
                        .put("read", campaign.read).put("seen", campaign.seen));
            }
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one so callers need not handle it.
            throw new IllegalArgumentException(e);
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next getCampaigns already sees the new list.
        preferences().edit().putString(profileId, list.toString()).apply();
    }

    /**
     * Adds the campaign to the profile's list, or replaces the one with its id.
     */
    public synchronized void storeCampaign(String profileId, Campaign campaign) {
        List<Campaign> campaigns = getCampaigns(profileId);
        // Removing first keeps ids unique, and it moves a replaced campaign to the end of the
        // list.
        removeById(campaigns, campaign.identifier);
        campaigns.add(campaign);
        putCampaigns(profileId, campaigns);
    }

    public synchronized void deleteCampaign(String profileId, String campaignId) {
        List<Campaign> campaigns = getCampaigns(profileId);
        removeById(campaigns, campaignId);
        putCampaigns(profileId, campaigns);
    }

    public synchronized void setIconFilePath(String profileId, String campaignId, String iconFilePath) {
        List<Campaign> campaigns = getCampaigns(profileId);
        for (Campaign campaign : campaigns) {
            if (campaign.identifier.equals(campaignId)) {
                // Updates every entry with this id. An unknown id changes nothing, but the list is
                // still written back.
                campaign.iconFilePath = iconFilePath;
            }
        }
        putCampaigns(profileId, campaigns);
    }

    private static void removeById(List<Campaign> campaigns, String campaignId) {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked.
        for (int i = campaigns.size() - 1; i >= 0; --i) {
            if (campaigns.get(i).identifier.equals(campaignId)) {
                campaigns.remove(i);
            }
        }
    }
}
