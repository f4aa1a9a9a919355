package com.helpshift.campaigns.providers;

/**
 * Marks the campaigns module as set up.
 */
public final class CampaignsProvider {
}
