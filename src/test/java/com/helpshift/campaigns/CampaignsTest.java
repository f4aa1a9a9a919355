/*
 * Robolectric tests for the campaigns SDK, driving the shared singletons CampaignsFacade,
 * CampaignStore and CampaignComponents directly. Each test starts from initCore with the current
 * profile set to user-1. It then stores campaigns, calls the facade, or binds a CampaignAdapter
 * inside a real RecyclerView. The checks cover stored preferences, posted notifications, started
 * activities and bound row views. Helpers build campaigns aged in seconds, lay out an inbox so
 * rows are bound, and capture context-menu item ids through a proxy.
 */
package com.helpshift.campaigns;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.CampaignCriteria;
import com.helpshift.campaigns.adapter.CampaignAdapter;
import com.helpshift.campaigns.controllers.CampaignComponents;
import com.helpshift.campaigns.database.CampaignStorage;
import com.helpshift.campaigns.datasource.CampaignDataSource;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.campaigns.models.PropertyValue;
import com.helpshift.campaigns.store.CampaignStore;
import com.helpshift.settings.SdkSettings;
import com.helpshift.settings.SettingsComponent;
import com.helpshift.util.NotificationHelper;
import com.syrenor.matchgame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampaignsTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final CampaignsFacade sdk = CampaignsFacade.Holder.INSTANCE;
    private final CampaignStore store = CampaignStore.Holder.INSTANCE;
    /**
     * Shadow of the system NotificationManager, used to read back posted notifications by tag and
     * id and to count them.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void initCore()
    {
        // Runs before every test; making user-1 the current profile is what lets the facade
        // queries and adapters below read that profile's campaigns.
        sdk.initCore(app, "key", "game.example", "app_id", new HashMap<>());
        CampaignComponents.Holder.INSTANCE.controller.profile.identifier = "user-1";
    }

    /**
     * Takes alternating key and value arguments; for example initCampaigns("font", 12) gives
     * {font=12}, and no arguments give an empty config. An odd argument count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private void initCampaigns(Object... keyValues)
    {
        Map<String, Object> config = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
        {
            config.put((String) keyValues[i], keyValues[i + 1]);
        }
        sdk.initCampaigns(app, "key", "game.example", "app_id", config);
    }

    /**
     * The timestamp is in seconds, computed as now minus age, so age 90 means created 90 s ago.
     * The two empty strings sit where the download test passes the icon URL and the icon file
     * path.
     */
    private static Campaign campaign(String id, long age, boolean read, boolean seen)
    {
        return new Campaign(id, "Title " + id, "Body " + id, "", "", System.currentTimeMillis() / 1000 - age, read, seen);
    }

    @Test
    public void setupTakesWellTypedConfigAndTellsTheFirstLaunch()
    {
        assertFalse(sdk.isEnabled());
        // Only disableAnimations is well typed in this first call. Each mistyped key falls back:
        // the String "1" for screenOrientation stores -1, the int 5 for sdkType leaves "android",
        // and "no" for enableInboxPolling leaves polling enabled.
        initCampaigns("enableInboxPolling", "no", "font", 12, "notificationIcon", "icon", "screenOrientation", "1",
                "sdkType", 5, "disableHelpshiftBranding", "yes", "disableAnimations", true);
        SharedPreferences settings = app.getSharedPreferences(SdkSettings.PREFERENCES, Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean("inboxPollingEnabled", false));
        assertFalse(settings.contains("fontPath"));
        assertFalse(settings.contains("notificationIcon"));
        assertEquals(-1, settings.getInt("screenOrientation", 0));
        assertEquals("android", CampaignComponents.Holder.INSTANCE.settings.getSdkType());
        assertFalse(settings.getBoolean("disableHelpshiftBranding", true));
        assertTrue(settings.getBoolean("disableAnimations", false));
        // firstLaunch is true after the first initCampaigns and false after the second.
        assertTrue(SettingsComponent.Holder.INSTANCE.firstLaunch.get());
        assertTrue(sdk.isEnabled());

        // Well-typed values are stored as given. disableAnimations, left out this time, reads
        // false again rather than keeping the earlier true.
        initCampaigns("enableInboxPolling", false, "font", "fonts/game.ttf", "notificationIcon", R.drawable.ic_notif,
                "screenOrientation", 1, "sdkType", "unity");
        assertFalse(settings.getBoolean("inboxPollingEnabled", true));
        assertEquals("fonts/game.ttf", settings.getString("fontPath", null));
        assertEquals(R.drawable.ic_notif, settings.getInt("notificationIcon", 0));
        assertEquals(1, settings.getInt("screenOrientation", 0));
        assertEquals("unity", CampaignComponents.Holder.INSTANCE.settings.getSdkType());
        assertFalse(settings.getBoolean("disableAnimations", true));
        assertFalse(SettingsComponent.Holder.INSTANCE.firstLaunch.get());
    }

    @Test
    public void queriesAnswerFromTheCurrentProfile()
    {
        // c1 is user-1's only unread campaign; read c2 and user-2's c3 do not count. A criteria
        // with a null id is also answered true here, while c1 is unread.
        initCampaigns();
        store.storeCampaign("user-1", campaign("c1", 10, false, false));
        store.storeCampaign("user-1", campaign("c2", 10, true, false));
        store.storeCampaign("user-2", campaign("c3", 10, false, false));
        assertTrue(sdk.isCampaignAvailable(new CampaignCriteria("c1")));
        assertFalse(sdk.isCampaignAvailable(new CampaignCriteria("c2")));
        assertFalse(sdk.isCampaignAvailable(new CampaignCriteria("c3")));
        assertTrue(sdk.isCampaignAvailable(new CampaignCriteria(null)));

        CampaignComponents.Holder.INSTANCE.controller.profile.properties.put("level", new PropertyValue(5));
        // A property stored from the int 5 matches the long 5L, while a different value or an
        // unset key does not match.
        assertTrue(CampaignsFacade.matchesProperty("level", 5L));
        assertFalse(CampaignsFacade.matchesProperty("level", 6));
        assertFalse(CampaignsFacade.matchesProperty("coins", 5));
    }

    @Test
    public void aCampaignPushIsPostedUnderItsIdAndItsActionOpens()
    {
        // Before the SDK is given an icon, the app's icon is used.
        sdk.showNotification(app, new Intent().putExtra("campaign_id", "c2").putExtra("message", "Free lives"));
        assertEquals(R.drawable.ic_notif, notifications.getNotification("c2", 1).getSmallIcon().getResId());
        initCampaigns("notificationIcon", R.drawable.hs__cam_inbox_default_icon);
        // A push without campaign_id is not posted, so the count stays at the single c2
        // notification.
        sdk.showNotification(app, new Intent().putExtra("title", "Sale"));
        assertEquals(1, notifications.size());
        sdk.showNotification(app, new Intent().putExtra("campaign_id", "c1").putExtra("title", "Sale").putExtra("message", "Half price"));
        // Campaign notifications are posted with the campaign id as tag and 1 as id.
        Notification notification = notifications.getNotification("c1", 1);
        assertEquals("helpshift_campaigns_channel", notification.getChannelId());
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.hs__cam_inbox_default_icon, notification.getSmallIcon().getResId());
        assertEquals("c1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("campaign_id"));
        // Re-reading c2 after c1 was posted shows that each notification kept its own content
        // intent extras.
        assertEquals("c2", shadowOf(notifications.getNotification("c2", 1).contentIntent).getSavedIntent().getStringExtra("campaign_id"));

        sdk.dispatchAction(app, "https://game.example/offer");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://game.example/offer"), opened.getData());
    }

    private RecyclerView inbox(CampaignAdapter adapter)
    {
        // The set-up activity gives the list a window. The explicit measure and layout at 480 by
        // 1600 px make the RecyclerView bind its rows now, so findViewHolderForAdapterPosition
        // returns them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static List<Integer> menu(CampaignAdapter.CampaignViewHolder holder)
    {
        List<Integer> items = new ArrayList<>();
        // The proxy answers every ContextMenu call with null and records the call's second
        // argument in order. For add(groupId, itemId, order, title), that argument is the item id.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] {ContextMenu.class},
                (proxy, method, args) ->
                {
                    items.add((Integer) args[1]);
                    return null;
                });
        holder.onCreateContextMenu(menu, holder.itemView, null);
        return items;
    }

    @Test
    public void inboxRowsShowTheirCampaign() throws Exception
    {
        // Ages count whole seconds of the wall clock: starting at the top of a second, the rows are
        // stored and bound within it.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        store.storeCampaign("user-1", campaign("c1", 45, false, false));
        store.storeCampaign("user-1", campaign("c2", 90, true, false));
        store.storeCampaign("user-1", campaign("c3", 5000, false, true));
        store.storeCampaign("user-1", campaign("c4", 200000, false, false));
        CampaignAdapter adapter = new CampaignAdapter(new CampaignDataSource(store, "user-1"), null);
        RecyclerView list = inbox(adapter);

        // Each label truncates to the largest whole unit: 45 s stays 45s, 90 s is 1m, 5000 s is 1h
        // (past 3600 s), and 200000 s is 2d (past 172800 s).
        String[] ages = {"45s", "1m", "1h", "2d"};
        for (int i = 0; i < 4; ++i)
        {
            CampaignAdapter.CampaignViewHolder row = (CampaignAdapter.CampaignViewHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals("Title c" + (i + 1), row.itemView.<TextView>findViewById(R.id.campaign_title).getText().toString());
            assertEquals("Body c" + (i + 1), row.itemView.<TextView>findViewById(R.id.campaign_body).getText().toString());
            assertEquals(ages[i], row.itemView.<TextView>findViewById(R.id.campaign_time).getText().toString());
            assertEquals("c" + (i + 1), row.itemView.getTag());
        }
        // Row 0 is c1, unread and unseen, so it has a white bold title and both delete and
        // mark-as-read in its menu.
        CampaignAdapter.CampaignViewHolder unread = (CampaignAdapter.CampaignViewHolder) list.findViewHolderForAdapterPosition(0);
        TextView unreadTitle = unread.itemView.findViewById(R.id.campaign_title);
        assertEquals(0xFFFFFFFF, unreadTitle.getCurrentTextColor());
        assertEquals(Typeface.BOLD, unreadTitle.getTypeface().getStyle());
        assertEquals(Arrays.asList(R.id.delete_campaign, R.id.mark_campaign_as_read), menu(unread));
        CampaignAdapter.CampaignViewHolder read = (CampaignAdapter.CampaignViewHolder) list.findViewHolderForAdapterPosition(1);
        TextView readTitle = read.itemView.findViewById(R.id.campaign_title);
        assertEquals(0xFF9E9E9E, readTitle.getCurrentTextColor());
        assertTrue(readTitle.getTypeface() == null || readTitle.getTypeface().getStyle() == Typeface.NORMAL);
        assertEquals(Arrays.asList(R.id.delete_campaign), menu(read));
        // Row 2 is c3, unread but seen, and it still offers only delete; among these rows,
        // mark-as-read appears only for c1.
        assertEquals(Arrays.asList(R.id.delete_campaign),
                menu((CampaignAdapter.CampaignViewHolder) list.findViewHolderForAdapterPosition(2)));

        // A long click on a row records that row's adapter position as selected.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertEquals(2, adapter.selectedPosition);
    }

    @Test
    public void aMissingIconIsDownloadedFromItsUrl() throws Exception
    {
        // Three bytes in the cache dir serve as the icon. They are fetched through a file URL,
        // while the stored icon file path points at nothing.
        File source = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(source))
        {
            out.write(new byte[] {1, 2, 3});
        }
        String url = Uri.fromFile(source).toString();
        store.storeCampaign("user-1", new Campaign("c1", "T", "B", url, "/no/such/icon.png", 0, false, false));
        inbox(new CampaignAdapter(new CampaignDataSource(store, "user-1"), null));
        String path = "";
        // The download completes off the test thread, so the test polls every 100 ms, up to 50
        // tries or about 5 s, until the campaign has a file path.
        for (int wait = 0; wait < 50 && path.isEmpty(); ++wait)
        {
            Thread.sleep(100);
            path = store.getCampaigns("user-1").get(0).iconFilePath;
        }
        assertEquals(3, new File(path).length());
    }

    @Test
    public void removingKeepsOnePendingDeleteAndCancelsTheNotification()
    {
        for (String id : new String[] {"c1", "c2", "c3"})
        {
            store.storeCampaign("user-1", campaign(id, 10, false, false));
        }
        NotificationHelper.showNotification(app, "c1", new Notification());
        CampaignAdapter adapter = new CampaignAdapter(new CampaignDataSource(store, "user-1"), null);
        // Removing c1 with true only hides it: c1 becomes the pending delete at index 0, and its
        // notification is cancelled. The adapter then shows 2 items while the store still holds
        // all 3.
        adapter.removeCampaign(0, true);
        assertEquals("c1", adapter.dataSource.state.pendingDelete.identifier);
        assertEquals(0, adapter.dataSource.state.pendingDeleteIndex);
        assertEquals(2, adapter.getItemCount());
        assertEquals(3, store.getCampaigns("user-1").size());
        assertNull(notifications.getNotification("c1", 1));

        // A second pending removal commits the previous one, so c1 leaves the store (3 down to 2)
        // and c2 becomes pending.
        adapter.removeCampaign(0, true);
        assertEquals("c2", adapter.dataSource.state.pendingDelete.identifier);
        assertEquals(2, store.getCampaigns("user-1").size());

        // With false, position 0 is now c3; the pending c2 and c3 are both deleted and nothing
        // stays pending, which leaves the store empty.
        adapter.removeCampaign(0, false);
        assertNull(adapter.dataSource.state.pendingDelete);
        assertTrue(store.getCampaigns("user-1").isEmpty());
    }

    @Test
    public void theListUpdaterReloadsTheCurrentProfile()
    {
        List<String> loaded = new ArrayList<>();
        CampaignListUpdater updater = new CampaignListUpdater();
        // The anonymous subclass records which profile each reload reads, then delegates to the
        // real storage.
        updater.store = new CampaignStorage()
        {
            @Override
            public List<Campaign> getCampaigns(String profileId)
            {
                loaded.add(profileId);
                return super.getCampaigns(profileId);
            }
        };
        updater.onRefresh();
        CampaignComponents.Holder.INSTANCE.controller.profile.identifier = "user-2";
        // onRefresh loads the current profile, user-1. After the identifier changes, onIdChanged
        // reloads for user-2, and the loads happen in that order.
        updater.onIdChanged("user-2");
        assertEquals(Arrays.asList("user-1", "user-2"), loaded);
    }
}
