// Stand-in for the AppsFlyer SDK (an attribution service whose servers are not contacted here): the activity hook, logged.
package com.appsflyer;

import android.app.Activity;

public class AppsFlyerShim
{
    public static void onActivityResumed(Activity activity)
    {
        AppsFlyerLib.log("onActivityResumed " + activity.getClass().getSimpleName());
    }
}
