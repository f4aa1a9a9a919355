/*
 * Forwards analytics events to Firebase Analytics, buffering them until the instance exists.
 * onCreate stores the context, and init creates the FirebaseAnalytics instance from it and replays
 * the buffered tasks. After that, executeTask runs each logging task at once; both paths hold the
 * mDeferredTasks lock. The track helpers only build a Bundle and go through trackEvent, while
 * setUserId calls the instance directly and so needs init first.
 */
package com.syrenor.matchgame;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class FirebaseWrapper
{
    private static volatile Context mContext;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static final Queue<Runnable> mDeferredTasks = new LinkedList<Runnable>();

    /**
     * Called only from init with the lock already held (the monitor is reentrant); runs tasks in
     * insertion order, then clears the queue.
     */
    private static void executeDeferredTasks()
    {
        synchronized (mDeferredTasks)
        {
            for (Runnable runnable : mDeferredTasks)
            {
                runnable.run();
            }
            mDeferredTasks.clear();
        }
    }

    /**
     * Holding the lock makes a direct call wait for any replay in progress, keeping event order.
     */
    private static void executeTask(final Runnable runnable)
    {
        synchronized (mDeferredTasks)
        {
            if (mFirebaseAnalytics != null)
            {
                runnable.run();
            }
            else
            {
                mDeferredTasks.add(runnable);
            }
        }
    }

    /**
     * onCreate must have supplied mContext first. The instance is assigned and the queue replayed
     * under the queue's lock, so new events wait for the replay and then run directly.
     */
    public static void init()
    {
        synchronized (mDeferredTasks)
        {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            executeDeferredTasks();
        }
    }

    public static boolean isStarted()
    {
        return mFirebaseAnalytics != null;
    }

    public static void onCreate(Context context)
    {
        mContext = context;
    }

    public static void setUserId(String userId)
    {
        mFirebaseAnalytics.setUserId(userId);
    }

    public static void trackBankOpened()
    {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "coins");
        trackEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    public static void trackEvent(String eventName)
    {
        trackEvent(eventName, null);
    }

    public static void trackEvent(final String eventName, final Bundle parameters)
    {
        executeTask(new Runnable()
        {
            @Override
            public void run()
            {
                mFirebaseAnalytics.logEvent(eventName, parameters);
            }
        });
    }

    /**
     * Both maps must be non-null. Each doubleParams value is parsed with Double.valueOf, e.g.
     * "2.5" becomes 2.5, and a non-numeric value throws NumberFormatException before anything is
     * logged.
     */
    public static void trackEvent(String eventName, Map<String, String> stringParams, Map<String, String> doubleParams)
    {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : stringParams.entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : doubleParams.entrySet())
        {
            bundle.putDouble(entry.getKey(), Double.valueOf(entry.getValue()));
        }
        FirebaseWrapper.trackEvent(eventName, bundle);
    }

    public static void trackFBLogin()
    {
        FirebaseWrapper.trackEvent("login", null);
    }

    public static void trackLevel(int level)
    {
        Bundle bundle = new Bundle();
        // The int level is stored as a long parameter.
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        trackEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }

    public static void trackSession()
    {
        FirebaseWrapper.trackEvent("app_open", null);
    }

    public static void trackTutorialFinished()
    {
        FirebaseWrapper.trackEvent("tutorial_complete", null);
    }
}
