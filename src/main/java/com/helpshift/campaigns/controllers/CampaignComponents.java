/*
 * Bundles the campaign controller, settings and icon file manager in one instance, created when
 * Holder is first used. Every caller therefore shares the same profile, SDK type and download set.
 */
package com.helpshift.campaigns.controllers;

/**
 * The campaigns module's parts, created together once.
 */
public final class CampaignComponents {
    public static final class Holder {
        public static final CampaignComponents INSTANCE = new CampaignComponents();
    }

    public final CampaignController controller = new CampaignController();
    public final CampaignSettings settings = new CampaignSettings();
    public final CampaignFileManager fileManager = new CampaignFileManager();
}
