/*
 * On creation, registers with Apollo through super.onCreate, then runs the AppsflyerWrapper steps
 * in order and passes the launch intent to NotificationReceiver.handleActivation.
 */
package com.syrenor.matchgame;

import android.os.Bundle;

import com.syrenor.lib.ApolloActivity;
import com.syrenor.lib.NotificationReceiver;

/**
 * The game activity: hands itself to the tracking and its launch intent to the notifications.
 */
public class MainActivity extends ApolloActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppsflyerWrapper.onActivityCreate(this);
        AppsflyerWrapper.sendDeepLinkData(this);
        AppsflyerWrapper.startAppsFlyer();
        NotificationReceiver.handleActivation(getIntent());
    }
}
