/*
 * Holds process-wide engine state in statics: the application context set once at startup, the
 * ApolloActivity registered by its own onCreate, and a single worker thread. runOnGLThread queues
 * work on that single-thread executor, so submitted tasks run one at a time in submission order.
 */
package com.syrenor.lib;

import android.content.Context;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Java side of the game engine: the application context, the current activity and the GL thread
 * on which every call into the engine runs, in order.
 */
public class Apollo
{
    private static volatile Context mContext;
    private static volatile ApolloActivity mActivity;
    private static final ExecutorService mGLThread = Executors.newSingleThreadExecutor();

    public static Context getContext()
    {
        return mContext;
    }

    public static void setContext(Context context)
    {
        // Keeping the application context rather than the passed object stops this static field
        // from holding an activity alive.
        mContext = context.getApplicationContext();
    }

    public static ApolloActivity getActivity()
    {
        return mActivity;
    }

    static void setActivity(ApolloActivity activity)
    {
        mActivity = activity;
    }

    public static void runOnGLThread(Runnable runnable)
    {
        mGLThread.execute(runnable);
    }

    public static native void nativeOnUrlActivate(String url);

    public static native void nativeOnNotificationReceived(int type, int appStatus, String userInfo, JSONObject notification);
}
