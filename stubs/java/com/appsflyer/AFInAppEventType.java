// Stand-in for the AppsFlyer SDK (an attribution service whose servers are not contacted here): event names.
package com.appsflyer;

public class AFInAppEventType
{
    public static final String PURCHASE = "af_purchase";
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
}
