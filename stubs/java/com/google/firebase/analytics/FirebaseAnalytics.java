// Stand-in for Firebase Analytics (not served here): logs each event with its bundle and the user
// id.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private String userId;

    /**
     * The context is ignored here.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id)
    {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }

    /**
     * This stub only writes one logcat line, with keys sorted and the last user id set; the real
     * SDK records the event for upload.
     */
    public void logEvent(String eventName, Bundle parameters)
    {
        StringBuilder text = new StringBuilder("logEvent " + eventName + " {");
        if (parameters != null)
        {
            String separator = "";
            for (String key : new java.util.TreeSet<>(parameters.keySet()))
            {
                text.append(separator).append(key).append('=').append(parameters.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, text.append("} userId=").append(userId).toString());
    }

    public static class Param
    {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String LEVEL = "level";
    }

    public static class Event
    {
        public static final String VIEW_ITEM_LIST = "view_item_list";
        public static final String LEVEL_UP = "level_up";
    }
}
