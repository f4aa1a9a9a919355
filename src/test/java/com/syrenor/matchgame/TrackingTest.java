package com.syrenor.matchgame;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrenor.EngineCalls;
import com.syrenor.lib.Apollo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest
{
    @Before
    public void newProcess() throws Exception
    {
        // These statics hold start state, the user id and the deep-link activity across tests, so
        // each is put back to its initial value.
        EngineCalls.setStatic(AppsflyerWrapper.class, "mStarted", false);
        EngineCalls.setStatic(AppsflyerWrapper.class, "mStartPosted", false);
        EngineCalls.setStatic(AppsflyerWrapper.class, "mUserId", null);
        EngineCalls.setStatic(AppsflyerWrapper.class, "deepLinkActivity", null);
        EngineCalls.setStatic(FirebaseWrapper.class, "mFirebaseAnalytics", null);
        EngineCalls.setStatic(FirebaseAnalytics.class, "instance", null);
    }

    private static List<String> appsFlyer() throws InterruptedException
    {
        return EngineCalls.logged("AppsFlyer");
    }

    private static List<String> firebase() throws InterruptedException
    {
        return EngineCalls.logged("FirebaseAnalytics");
    }

    /**
     * Returns -1 when no line starts with the prefix.
     */
    private static int indexStartingWith(List<String> lines, String start)
    {
        for (int i = 0; i < lines.size(); ++i)
        {
            if (lines.get(i).startsWith(start))
            {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void appsFlyerCallsWaitForTheUserIdThenGoInOrder() throws Exception
    {
        Robolectric.buildActivity(GoogleGameDiaryActivity.class).setup();
        // Events tracked before a user id exists are held, not logged.
        AppsflyerWrapper.trackEvent("level_5");
        AppsflyerWrapper.trackLogin();
        assertFalse(AppsflyerWrapper.isStarted());
        assertEquals(-1, indexStartingWith(appsFlyer(), "trackEvent"));

        // The engine's thread gives the user id and asks for the start before the UI thread runs.
        Apollo.runOnGLThread(() -> {
            AppsflyerWrapper.setUserId("user-1");
            AppsflyerWrapper.startAppsFlyer();
        });
        // Reading the log drains the GL thread work above and whatever it posted to the main
        // looper.
        List<String> lines = appsFlyer();
        // The validator listener is registered exactly once: its first and last positions match.
        assertEquals(lines.indexOf("registerValidatorListener"), lines.lastIndexOf("registerValidatorListener"));
        int customer = lines.indexOf("setCustomerUserId user-1");
        int start = indexStartingWith(lines, "startTracking");
        int level = indexStartingWith(lines, "trackEvent level_5 {client_time=");
        int login = indexStartingWith(lines, "trackEvent af_login {client_time=");
        // The required order is customer id, start, then the two held events in the order they
        // were tracked.
        assertTrue(lines.toString(), customer >= 0 && customer < start && start < level && level < login);
        assertTrue(AppsflyerWrapper.isStarted());

        AppsflyerWrapper.setUserId("user-2");
        // An empty user id is ignored, so user-2 stays the last customer id logged.
        AppsflyerWrapper.setUserId("");
        lines = appsFlyer();
        assertEquals("setCustomerUserId user-2", lines.get(lines.size() - 1));
    }

    @Test
    public void purchasesAreTrackedWithRevenueByNameOrValidated() throws Exception
    {
        Robolectric.buildActivity(GoogleGameDiaryActivity.class).setup();
        AppsflyerWrapper.setUserId("user-1");
        // With no receipt JSON, the standard af_purchase event carries revenue, currency, quantity
        // 1 and the order as receipt id.
        AppsflyerWrapper.trackPurchase("0.99", "coins_100", "USD", "GPA.1", null, null);
        // A purchase tracked under its own event name omits af_revenue.
        AppsflyerWrapper.trackPurchase("bundle_bought", "0.99", "coins_100", "USD", "GPA.2", "{}", "sig");
        // With receipt JSON and signature, the purchase goes to validation instead of a plain
        // event.
        AppsflyerWrapper.trackPurchase("0.99", "coins_100", "USD", "GPA.3", "{\"orderId\":\"GPA.3\"}", "sig");
        List<String> lines = appsFlyer();
        String standard = lines.get(indexStartingWith(lines, "trackEvent af_purchase"));
        assertTrue(standard, standard.matches("trackEvent af_purchase \\{af_content_id=coins_100, af_currency=USD, "
                + "af_quantity=1, af_receipt_id=GPA.1, af_revenue=0.99, client_time=\\d+}"));
        String named = lines.get(indexStartingWith(lines, "trackEvent bundle_bought"));
        assertFalse(named, named.contains("af_revenue"));
        assertTrue(lines.get(indexStartingWith(lines, "validateAndTrackInAppPurchase")).startsWith(
                "validateAndTrackInAppPurchase 0.99 USD {\"orderId\":\"GPA.3\"} {af_content_id=coins_100"));
        // Validation fails in the test environment, and the failure is logged under
        // "ApolloEngine".
        assertTrue(EngineCalls.logged("ApolloEngine").contains("[AppsflyerWrapper] onValidateInAppFailure called: validation is not available"));
    }

    @Test
    public void aDeepLinkReachesTheEngine() throws Exception
    {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open?af_dp=matchgame%3A%2F%2Flevel%2F7"));
        Robolectric.buildActivity(GoogleGameDiaryActivity.class, launch).setup();
        AppsflyerWrapper.setUserId("user-1");
        assertEquals(Collections.singletonList("nativeOnUrlActivate(matchgame://level/7)"), EngineCalls.engine("nativeOnUrlActivate"));

        // The app is opened again through a link once tracking runs.
        launch.setData(Uri.parse("https://game.example/open?af_dp=matchgame%3A%2F%2Flevel%2F8"));
        // A second launch with a new link adds a second engine call rather than replacing the
        // first.
        Robolectric.buildActivity(GoogleGameDiaryActivity.class, launch).setup();
        assertEquals(Arrays.asList("nativeOnUrlActivate(matchgame://level/7)", "nativeOnUrlActivate(matchgame://level/8)"),
                EngineCalls.engine("nativeOnUrlActivate"));
    }

    @Test
    public void firebaseEventsWaitForInitThenGoInOrder() throws Exception
    {
        FirebaseWrapper.trackLevel(5);
        FirebaseWrapper.trackBankOpened();
        // Before init, events are queued and nothing is logged.
        assertTrue(firebase().isEmpty());
        FirebaseWrapper.init();
        FirebaseWrapper.setUserId("user-1");
        FirebaseWrapper.trackEvent("spin", Collections.singletonMap("wheel", "gold"), Collections.singletonMap("win", "1.5"));
        List<String> lines = firebase();
        // The queued events are logged on init, before setUserId, so they carry userId=null.
        assertEquals("logEvent level_up {level=5} userId=null", lines.get(0));
        // trackBankOpened is logged as view_item_list with item_category coins.
        assertEquals("logEvent view_item_list {item_category=coins} userId=null", lines.get(1));
        assertEquals("setUserId user-1", lines.get(2));
        assertEquals("logEvent spin {wheel=gold, win=1.5} userId=user-1", lines.get(3));
        // Values in the second map are parsed as numbers. "1.5" passes, while "lots" throws
        // NumberFormatException out of trackEvent.
        assertThrows(NumberFormatException.class,
                () -> FirebaseWrapper.trackEvent("spin", Collections.<String, String>emptyMap(), Collections.singletonMap("win", "lots")));
    }
}
