/*
 * Exercises AdMobProvider through its listener, with no real network. Each test builds a provider
 * from key/value parameters and records listener callbacks and log lines. It drives cache, isReady
 * and show, idling the main looper so load and show callbacks arrive. It also checks the outcome
 * of a failed load and the expiry of a loaded ad under a moved system clock. A @Before step resets
 * the MobileAds initialized flag so that SDK state from one test does not carry into the next.
 */
package com.syrenor.advertising;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.syrenor.EngineCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdMobProviderTest
{
    /**
     * Listener callbacks flattened to strings, in arrival order, so a whole sequence can be
     * compared at once.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    /**
     * Built per test instance; JUnit makes a new instance for each test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void newProcess() throws Exception
    {
        EngineCalls.setStatic(MobileAds.class, "initialized", false);
    }

    /**
     * Parameters come in key, value pairs. An odd count would throw ArrayIndexOutOfBoundsException
     * on keyValues[i + 1].
     */
    private AdMobProvider create(String... keyValues)
    {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
        {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        AdMobProvider provider = new AdMobProvider();
        provider.setListener(new ProviderBase.Listener()
        {
            public void onLog(String message)
            {
                log.add(message);
            }

            public void onLoadSuccess(int mode, String placementId, String message)
            {
                events.add("loadSuccess " + mode + " " + placementId);
            }

            public void onLoadFailed(int mode, String placementId, String message)
            {
                events.add("loadFailed " + mode + " " + placementId + " " + message);
            }

            public void onShowStart()
            {
                events.add("showStart");
            }

            public void onShowFinish(int result)
            {
                events.add("finish " + result);
            }

            public void onShowDone(int result, String message, boolean wasClicked)
            {
                events.add("done " + result + " " + wasClicked);
            }
        });
        // The listener is set before create, so messages logged during creation, such as
        // "doCreate", are captured.
        provider.create(activity, params);
        return provider;
    }

    @Test
    public void withoutAppIdAndUserIdNothingIsCached()
    {
        // Only appId is given. Without a userId the provider stays uninitialized and refuses cache
        // for both modes.
        AdMobProvider provider = create("appId", "app");
        assertFalse(provider.isInitialized());
        assertFalse(provider.cache(1, "unit"));
        assertFalse(provider.cache(0, "unit"));
    }

    @Test
    public void rewardedAndInterstitialAdsLoadAndShow()
    {
        AdMobProvider provider = create("appId", "app", "userId", "user");
        assertTrue(provider.isInitialized());
        // The same cache/ready/show cycle runs for mode 1 and then mode 0 on one provider,
        // clearing events between them.
        for (int mode : new int[] {1, 0})
        {
            events.clear();
            assertTrue(provider.cache(mode, "unit"));
            // A second cache for the same unit while the first load is pending is refused.
            assertFalse(provider.cache(mode, "unit"));
            // The load callback only arrives once the main looper runs.
            ShadowLooper.idleMainLooper();
            assertTrue(provider.isReady(mode, "unit"));
            assertTrue(provider.show(mode, "unit"));
            // A show while one is already running is refused.
            assertFalse(provider.show(mode, "unit"));
            ShadowLooper.idleMainLooper();
            // Result 2 is reported to both onShowFinish and onShowDone, with wasClicked false.
            assertEquals(Arrays.asList("loadSuccess " + mode + " unit", "showStart", "finish 2", "done 2 false"), events);
            assertFalse(provider.isShowing());
            assertFalse(provider.isReady(mode, "unit"));
        }
        // Both log lines end in a trailing space, so they must match exactly.
        assertTrue(log.contains("[AdMob] doCreate "));
        assertTrue(log.contains("[AdMob] onAdLoaded location unit "));
    }

    @Test
    public void aFailedLoadReportsItsDescription()
    {
        AdMobProvider provider = create("appId", "app", "userId", "user");
        // An empty placement id is accepted by cache but fails to load. The empty id leaves two
        // spaces in the event: "loadFailed 1 " + "" + " Invalid ad request".
        assertTrue(provider.cache(1, ""));
        assertTrue(provider.cache(0, ""));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loadFailed 1  Invalid ad request", "loadFailed 0  Invalid ad request"), events);
        assertFalse(provider.isReady(1, ""));
        assertFalse(provider.show(1, ""));
    }

    @Test
    public void aLoadedAdExpiresAfterTheReloadTime()
    {
        // Setting videoReloadTime to "1" makes the ad stale within the 61 seconds advanced below.
        AdMobProvider provider = create("appId", "app", "userId", "user", "videoReloadTime", "1");
        provider.cache(1, "unit");
        ShadowLooper.idleMainLooper();
        assertTrue(provider.isReady(1, "unit"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertFalse(provider.isReady(1, "unit"));
        // Once expired, the same unit can be cached again.
        assertTrue(provider.cache(1, "unit"));
    }
}
