/*
 * Sets up process-wide services at process start. Apollo's context comes first, so GlobalConstants
 * and other getContext readers see it; tracking, Firebase and notification channels follow.
 */
package com.syrenor.matchgame;

import android.app.Application;

import com.syrenor.lib.Apollo;
import com.syrenor.lib.NotificationReceiver;

/**
 * Runs when the process starts, with or without an activity: a notification can arrive with no
 * activity running.
 */
public class MatchGameApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Apollo.setContext(this);
        AppsflyerWrapper.onApplicationCreate(this);
        FirebaseWrapper.onCreate(this);
        NotificationReceiver.createChannels(this);
    }
}
