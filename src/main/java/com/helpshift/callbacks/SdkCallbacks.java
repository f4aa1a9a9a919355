/*
 * Declares what the SDK offers its host. This covers an action executor factory and setup of the
 * core and of campaigns from an API key, domain, app id and config map. It also covers the
 * campaign availability, notification and action calls.
 */
package com.helpshift.callbacks;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.helpshift.CampaignCriteria;
import com.helpshift.executors.ActionExecutor;

import java.util.Map;

/**
 * The SDK's entry points, as its caller uses them.
 */
public interface SdkCallbacks {
    ActionExecutor createActionExecutor();

    void initCore(Application context, String apiKey, String domain, String appId, Map<String, Object> config);

    void initCampaigns(Application context, String apiKey, String domain, String appId, Map<String, Object> config);

    boolean isEnabled();

    boolean isCampaignAvailable(CampaignCriteria criteria);

    void showNotification(Context context, Intent intent);

    void dispatchAction(Context context, String dispatchArgument);
}
