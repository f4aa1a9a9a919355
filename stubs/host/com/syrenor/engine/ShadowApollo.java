// Stand-in for the game's native engine (not part of this project): receives Apollo's native
// calls and logs each, with its arguments, as one line under the tag "Engine".
package com.syrenor.engine;

import android.util.Log;

import com.syrenor.lib.Apollo;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Apollo.class)
public class ShadowApollo
{
    public static final String TAG = "Engine";

    static void log(String call, Object... args)
    {
        List<String> text = new ArrayList<>();
        for (Object arg : args)
        {
            text.add(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        Log.i(TAG, call + "(" + String.join(", ", text) + ")");
    }

    @Implementation
    protected static void nativeOnUrlActivate(String url)
    {
        log("nativeOnUrlActivate", url);
    }

    @Implementation
    protected static void nativeOnNotificationReceived(int type, int appStatus, String userInfo, JSONObject notification)
    {
        log("nativeOnNotificationReceived", type, appStatus, userInfo, notification);
    }
}
