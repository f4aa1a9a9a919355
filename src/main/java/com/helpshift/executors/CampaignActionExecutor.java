/*
 * Logs the argument, then opens it as a URI with an ACTION_VIEW intent.
 */
package com.helpshift.executors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.helpshift.util.HSLogger;

/**
 * A campaign's action is a link: it is opened.
 */
public class CampaignActionExecutor implements ActionExecutor {
    @Override
    public void execute(Context context, String argument) {
        HSLogger.log("Helpshift_ActionExec", "Open action: " + argument, null, null);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argument));
        // NEW_TASK lets a non-activity context, such as the application context, start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
