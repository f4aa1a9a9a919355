/*
 * One CampaignStorage for the whole app, created when Holder is first used. The controller and the
 * icon downloader share it.
 */
package com.helpshift.campaigns.store;

import com.helpshift.campaigns.database.CampaignStorage;

/**
 * The app's one campaign storage.
 */
public final class CampaignStore extends CampaignStorage {
    public static final class Holder {
        public static final CampaignStore INSTANCE = new CampaignStore();
    }
}
