/*
 * The interface that CampaignActionExecutor implements to act on a campaign argument.
 */
package com.helpshift.executors;

import android.content.Context;

/**
 * Carries out a campaign's action.
 */
public interface ActionExecutor {
    void execute(Context context, String argument);
}
