/*
 * Drives the Vast video-ad flow end to end under Robolectric, playing the page's side through the
 * JavaScript interface the WebView exposes. Each test resets the statics that Vast and
 * VastWebViewActivity keep, then registers a log listener and event callbacks before init. A
 * request loads the page, and the finished-page hook makes Vast evaluate a request() call. Page
 * callbacks (loadSuccess, started, completed, showCloseButton, forceHide, loadFailed) then move
 * the ad through loading, showing and dismissal. Calls the page makes off the UI thread only take
 * effect after the main looper idles. deinitialize runs after every test.
 */
package com.syrenor.advertising.vast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.syrenor.EngineCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad page's part is played through the JavaScript interface the WebView was given.
 */
@RunWith(RobolectricTestRunner.class)
public class VastTest
{
    private static final String URL = "https://ads.example/vast.html";

    private final List<String> events = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void init() throws Exception
    {
        // Both statics outlive a test, so they are reset. Otherwise a disable() or a leftover
        // activity instance would leak into the next test.
        EngineCalls.setStatic(Vast.class, "_disabled", false);
        EngineCalls.setStatic(VastWebViewActivity.class, "_instance", null);
        // Set before init, so init's own log messages are captured too.
        Vast.setLogListener(log::add);
        Vast.init(host, new VastPlayerEvents()
        {
            public void onVideoAdComplete()
            {
                events.add("complete");
            }

            public void onVideoAdDismiss()
            {
                events.add("dismiss");
            }

            public void onVideoAdError(String category)
            {
                events.add("error " + category);
            }

            public void onVideoAdLoadFailed(String tag)
            {
                events.add("loadFailed " + tag);
            }

            public void onVideoAdLoadSuccess(String tag)
            {
                events.add("loadSuccess " + tag);
            }

            public void onVideoAdShowFailed()
            {
                events.add("showFailed");
            }

            public void onVideoAdShowStarted()
            {
                events.add("showStarted");
            }
        });
    }

    @After
    public void deinitialize()
    {
        Vast.deinitialize();
    }

    /** Requests the ad and plays the page's load: the WebView and the page's interface. */
    private VastJSInterface requestAndLoadPage(String tag)
    {
        // The request must be accepted before a WebView exists to inspect.
        assertTrue(Vast.request(URL, tag));
        WebView webView = Vast.getWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals(URL, page.getLastLoadedUrl());
        // The shadow does not load pages, so the finish is played by hand. That is what makes Vast
        // evaluate the request call.
        page.getWebViewClient().onPageFinished(webView, URL);
        // A single quote in the tag is escaped for the JavaScript string. For example, tag it's
        // gives "request('it\'s', width, height);" using the host's display size.
        assertEquals("request('" + tag.replace("'", "\\'") + "', " + host.getResources().getDisplayMetrics().widthPixels + ", "
                + host.getResources().getDisplayMetrics().heightPixels + ");", page.getLastEvaluatedJavascript());
        return (VastJSInterface) page.getJavascriptInterface(VastJSInterface.INTERFACE_NAME);
    }

    /** The page calls its interface off the UI thread; the UI thread has not run yet on return. */
    private static void fromThePage(Runnable call) throws InterruptedException
    {
        // join() waits for the call itself, not for anything it posted to the UI thread. The
        // looper must still be idled afterwards.
        Thread page = new Thread(call);
        page.start();
        page.join();
    }

    @Test
    public void anAdLoadsPlaysAndIsDismissed() throws Exception
    {
        List<String> jsEvents = new ArrayList<>();
        VastJSInterface page = requestAndLoadPage("it's");
        // Only started() is overridden, so any other page event reaching this extra listener
        // leaves jsEvents unchanged.
        Vast.addVastWebViewJsEventsListener(new VastJSInterface()
        {
            @Override
            public void started()
            {
                jsEvents.add("started");
            }
        });
        assertTrue(Vast.isLoading());
        page.loadSuccess();
        assertTrue(Vast.isReady("it's"));

        // Robolectric records the started activity instead of launching it, so the test builds
        // VastWebViewActivity from the recorded intent.
        Vast.play();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VastWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VastWebViewActivity> ad = Robolectric.buildActivity(VastWebViewActivity.class, intent).create().start();
        assertSame(ad.get(), VastWebViewActivity.getInstance());
        // Creating and starting the activity makes Vast evaluate "play();" in the shared WebView.
        assertEquals("play();", shadowOf(Vast.getWebView()).getLastEvaluatedJavascript());
        ad.resume();
        assertEquals("onActivityResume();", shadowOf(Vast.getWebView()).getLastEvaluatedJavascript());
        // No new request is accepted while an ad is showing.
        assertFalse(Vast.request(URL, "next"));
        page.started();
        page.completed();
        // The close button is the second child of the content view.
        Button close = (Button) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(1);
        fromThePage(page::showCloseButton);
        // showCloseButton was posted to the UI thread, so the button stays GONE until the looper
        // runs.
        assertEquals(View.GONE, close.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(ad.get().isFinishing());
        // Destroying the activity clears the static instance and releases the WebView.
        ad.pause().stop().destroy();
        assertNull(VastWebViewActivity.getInstance());
        assertNull(Vast.getWebView());
        // started and completed from the page become showStarted and complete, and the close click
        // adds dismiss.
        assertEquals(Arrays.asList("loadSuccess it's", "showStarted", "complete", "dismiss"), events);
        assertEquals(Arrays.asList("started"), jsEvents);
        assertTrue(log.contains("[Vast] [JSInterface] loadSuccess"));
    }

    @Test
    public void thePageCanForceTheAdClosed() throws Exception
    {
        VastJSInterface page = requestAndLoadPage("tag");
        page.loadSuccess();
        Vast.play();
        ActivityController<VastWebViewActivity> ad = Robolectric.buildActivity(VastWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        fromThePage(page::forceHide);
        // forceHide only takes effect once its posted work runs on the main looper.
        assertFalse(ad.get().isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        // The page never called started, so no showStarted appears, only the dismiss from the
        // forced close.
        assertEquals(Arrays.asList("loadSuccess tag", "dismiss"), events);
    }

    @Test
    public void requestsArePlayedOnlyWhenAllowed()
    {
        // An empty URL or an empty tag is refused outright.
        assertFalse(Vast.request("", "tag"));
        assertFalse(Vast.request(URL, ""));
        VastJSInterface page = requestAndLoadPage("tag");
        // A second request while one is loading is refused.
        assertFalse(Vast.request(URL, "other"));
        // Playing before the ad is loaded reports showFailed. The later page failure then reports
        // loadFailed for the tag.
        Vast.play();
        page.loadFailed();
        assertFalse(Vast.isReady("tag"));
        assertEquals(Arrays.asList("showFailed", "loadFailed tag"), events);

        // After disable, even a valid request is refused and nothing is loading.
        Vast.disable();
        assertFalse(Vast.request(URL, "tag"));
        assertFalse(Vast.isLoading());
        assertTrue(log.contains("[Vast] disable"));
    }

    @Test
    public void aRequestThePageNeverAnswersTimesOut() throws Exception
    {
        requestAndLoadPage("tag");
        // The loop polls in real time, sleeping 100 ms and idling the main looper so work posted
        // there can run. It stops at the first event or after 60 seconds of wall-clock time.
        long bound = System.currentTimeMillis() + 60000;
        while (events.isEmpty() && System.currentTimeMillis() < bound)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("loadFailed tag"), events);
        assertFalse(Vast.isLoading());
    }
}
