/*
 * Tests how NotificationReceiver handles a broadcast "data" JSON extra. The outcome depends on
 * whether Apollo has an activity and whether that activity is visible. A visible game gets only an
 * engine call, and a paused game gets the call plus a notification. With no activity, a
 * notification is posted whose tap intent opens the launcher with a payload. The tests also cover
 * bad input, the channels created from resources, and launching from a notification payload.
 * Apollo's mActivity is reset before each test, because a game activity built in one test would
 * otherwise count as present in the next.
 */
package com.syrenor.lib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrenor.EngineCalls;
import com.syrenor.matchgame.GoogleDiaryActivity;
import com.syrenor.matchgame.GoogleGameDiaryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest
{
    /**
     * The message, user info and channel id here are the values the notification and engine-call
     * assertions check.
     */
    private static final String DATA = "{\"message\":\"Your lives are full\",\"sound\":0,\"userInfo\":\"lives\",\"notifChannel\":\"silent\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void noActivityYet() throws Exception
    {
        EngineCalls.setStatic(Apollo.class, "mActivity", null);
    }

    private void broadcast(String data) throws InterruptedException
    {
        Intent intent = new Intent(app, NotificationReceiver.class);
        // A null data leaves the extra off entirely, which is how the missing-extra case is sent.
        if (data != null)
        {
            intent.putExtra("data", data);
        }
        app.sendBroadcast(intent);
        // Read only so both loopers settle; the result is discarded.
        EngineCalls.engine("nativeOnNotificationReceived");
    }

    @Test
    public void aVisibleGameGetsTheEngineCallOnly() throws Exception
    {
        Robolectric.buildActivity(GoogleGameDiaryActivity.class).setup();
        broadcast(DATA);
        List<String> calls = EngineCalls.engine("nativeOnNotificationReceived");
        assertEquals(1, calls.size());
        // A visible game gets the call with user info "lives" and the JSON payload, and no
        // notification is posted.
        assertTrue(calls.get(0), calls.get(0).startsWith("nativeOnNotificationReceived(0, 0, lives, {"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void aHiddenGameGetsTheEngineCallAndANotification() throws Exception
    {
        Robolectric.buildActivity(GoogleGameDiaryActivity.class).setup().pause();
        broadcast(DATA);
        assertEquals(1, EngineCalls.engine("nativeOnNotificationReceived").size());
        assertEquals(1, notifications.size());
        // The tap intent of a paused game's notification carries no payload extra.
        assertNull(shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra(NotificationReceiver.INTENT_KEY));
    }

    @Test
    public void withNoActivityANotificationOpensTheLauncherWithThePayload() throws Exception
    {
        broadcast(DATA);
        // Without an activity, nothing reaches the engine and only the notification is posted.
        assertTrue(EngineCalls.engine("nativeOnNotificationReceived").isEmpty());
        Notification notification = notifications.getNotification(0);
        // The channel comes from the payload's notifChannel.
        assertEquals("silent", notification.getChannelId());
        assertEquals("Match Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Your lives are full", notification.tickerText);
        assertEquals(R.drawable.ic_notif, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GoogleDiaryActivity.class.getName(), tap.getComponent().getClassName());
        // The payload is the broadcast JSON plus an appStatus of "launchedNow".
        JSONObject payload = new JSONObject(tap.getStringExtra(NotificationReceiver.INTENT_KEY));
        assertEquals("lives", payload.getString("userInfo"));
        assertEquals("launchedNow", payload.getString("appStatus"));

        // An unknown channel id falls back to "general". The notification is looked up by id 0
        // again.
        broadcast(DATA.replace("silent", "no_such_channel"));
        assertEquals("general", notifications.getNotification(0).getChannelId());
    }

    @Test
    public void badOrIncompleteDataPostsNothing() throws Exception
    {
        broadcast("{not json");
        broadcast(null);
        // Well-formed JSON without a "message" posts nothing, just like unparsable JSON or a
        // missing extra.
        broadcast("{\"sound\":0,\"userInfo\":\"lives\"}");
        assertEquals(0, notifications.size());
        assertTrue(EngineCalls.engine("nativeOnNotificationReceived").isEmpty());
    }

    @Test
    public void channelsComeFromResourcesAndStaleOnesAreDropped()
    {
        // These channels are read before createChannels is called here, so they already exist from
        // app startup.
        NotificationChannel general = manager.getNotificationChannel("general");
        assertEquals("General", general.getName().toString());
        assertEquals("Game news and rewards", general.getDescription());
        assertTrue(general.shouldVibrate());
        NotificationChannel silent = manager.getNotificationChannel("silent");
        assertEquals(Uri.EMPTY, silent.getSound());
        assertFalse(silent.shouldVibrate());

        manager.createNotificationChannel(new NotificationChannel("stale", "Stale", NotificationManager.IMPORTANCE_LOW));
        // createChannels removes channels it does not define and keeps the ones it does.
        NotificationReceiver.createChannels(app);
        assertNull(manager.getNotificationChannel("stale"));
        assertNotNull(manager.getNotificationChannel("general"));
    }

    @Test
    public void launchingFromTheNotificationReachesTheEngineOnce() throws Exception
    {
        Intent launch = new Intent(app, GoogleGameDiaryActivity.class).putExtra(NotificationReceiver.INTENT_KEY,
                "{\"userInfo\":\"lives\",\"type\":\"local\",\"appStatus\":\"launchedNow\"}");
        ActivityController<GoogleGameDiaryActivity> game = Robolectric.buildActivity(GoogleGameDiaryActivity.class, launch).setup();
        // The setup above and this explicit call together produce a single engine call. The
        // payload extra is removed after the first handling, so the second finds nothing.
        NotificationReceiver.handleActivation(game.get().getIntent());
        List<String> calls = EngineCalls.engine("nativeOnNotificationReceived");
        assertEquals(1, calls.size());
        // The second argument is 1 here, where a broadcast to a visible game gives 0.
        assertTrue(calls.get(0), calls.get(0).startsWith("nativeOnNotificationReceived(0, 1, lives, "));
        assertNull(game.get().getIntent().getStringExtra(NotificationReceiver.INTENT_KEY));
        assertNotNull(game.get());
    }
}
