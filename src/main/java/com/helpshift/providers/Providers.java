/*
 * One shared, volatile slot. It stays null until campaigns are set up, and once set it is visible
 * to every thread.
 */
package com.helpshift.providers;

import com.helpshift.campaigns.providers.CampaignsProvider;

/**
 * The modules that are set up; campaigns is set by initCampaigns.
 */
public final class Providers {
    public static volatile CampaignsProvider campaignsProvider;
}
