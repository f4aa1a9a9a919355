/*
 * Holds the SDK type, which is "android" unless setSdkType changes it. dispatch forwards a
 * campaign action, together with the app context, to the executor that CampaignsFacade creates.
 */
package com.helpshift.campaigns.controllers;

import com.helpshift.campaigns.CampaignsFacade;
import com.helpshift.util.AppContext;

/**
 * The campaigns module's own settings, and the dispatch of campaign actions.
 */
public final class CampaignSettings {
    private volatile String sdkType = "android";

    public void setSdkType(String type) {
        sdkType = type;
    }

    public String getSdkType() {
        return sdkType;
    }

    /**
     * Carries out a campaign's action through the SDK's action executor.
     */
    public void dispatch(String argument) {
        CampaignsFacade.Holder.INSTANCE.createActionExecutor().execute(AppContext.getContext(), argument);
    }
}
