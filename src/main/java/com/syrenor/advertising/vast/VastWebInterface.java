/*
 * Loads one ad page at a time in a WebView, tracks its loading and ready state, and reports
 * outcomes to a VastPlayerEvents listener. request() schedules a 30-second timeout, then on the UI
 * thread rebuilds the WebView and loads the URL. When the page finishes, the client injects a JS
 * request() call with the tag and screen size. The page answers through VastJSInterface with
 * loadSuccess or loadFailed, which cancel the timer and set the ready flag. play() opens
 * VastWebViewActivity, whose lifecycle callbacks inject play, pause and resume calls into the
 * page. All state is guarded by the lock shared with Vast, whether the code runs on the timer
 * thread, the UI thread or the JS bridge.
 */
package com.syrenor.advertising.vast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class VastWebInterface
{
    private static final String TAG = "VastWebInterface";
    private static final String BLANK_PAGE = "about:blank";

    /**
     * Delay in milliseconds passed to Timer.schedule: 30 seconds before an unanswered request is
     * treated as failed.
     */
    private static final int LOADING_TIMEOUT = 30 * 1000;

    /**
     * Same monitor as Vast's, so calls to Vast.log inside a synchronized block re-enter a lock
     * this thread already holds.
     */
    private static final Object _locker = Vast.getLocker();

    private final Activity _activity;
    private final VastPlayerEvents _playerListener;

    private WebView _webView = null;
    private VastJSInterface _jsInterface = null;

    /**
     * Set by load success. Cleared by completion, error, show failure, load failure and start().
     * play refuses to show while it is false.
     */
    private boolean _ready = false;
    /**
     * Cleared by each request and set on the first activity start. handleUri opens links only
     * after it is set.
     */
    private boolean _started = false;
    /**
     * Set by request and cleared only by load success or failure, including a timeout. While it is
     * true, further requests are refused.
     */
    private boolean _loading = false;

    /**
     * Read on the UI thread for each request and passed to the page's request() call.
     */
    private int _screenWidth;
    private int _screenHeight;
    /**
     * Tag of the current request, with "" meaning none. isReady compares against it, and
     * onPageFinished injects only when it is non-empty.
     */
    private String _currentTag = "";

    private Timer _loadingTimer = null;

    public VastWebInterface(Activity activity, VastPlayerEvents playerListener)
    {
        // Only stores references. No WebView exists until the first request runs on the UI thread.
        synchronized (_locker)
        {
            _activity = activity;
            _playerListener = playerListener;
        }
    }

    /**
     * Must run on the UI thread, as request() arranges. Each call makes a new VastJSInterface
     * whose first listener is _jsEventsDelegate, so listeners added to an earlier view's bridge
     * are not carried over.
     */
    private WebView createWebView(Activity activity)
    {
        // This also stores the view in the field, so the caller must run resetWebView() first to
        // blank and destroy the old view.
        _webView = new WebView(activity);

        _webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Passing true also drops disk-cached files, not only the in-memory cache.
        _webView.clearCache(true);

        WebSettings settings = _webView.getSettings();
        // The page script, the JSInterface bridge and the injected calls all need JavaScript
        // enabled.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, compatibility mode lets a secure page load some insecure
            // resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        _jsInterface = new VastJSInterface();
        // Registered before any URL loads, so the bridge is already present when the page's
        // scripts run.
        _webView.addJavascriptInterface(_jsInterface, VastJSInterface.INTERFACE_NAME);
        _jsInterface.addListener(_jsEventsDelegate);

        _webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                Vast.log(TAG, consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() +
                        " " + consoleMessage.message());
                // Returning true marks the message as handled, so WebView does not also apply its
                // default console logging.
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Lets the page start media without a user tap, which the injected play() call depends
            // on.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        _webView.setVerticalScrollBarEnabled(false);

        // Sends navigation to handleUri and page completion to onPageFinished.
        _webView.setWebViewClient(new WebViewClientDelegate());

        return _webView;
    }

    /**
     * An empty script is ignored. On API 19 and up it uses evaluateJavascript and logs the
     * returned value. Older versions load a javascript: URL instead, which returns no result.
     */
    private void injectJavaScript(WebView webView, String js)
    {
        if (js.isEmpty())
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Vast.log(TAG, "evaluating js: " + js);
            webView.evaluateJavascript(js, new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String s)
                {
                    Vast.log(TAG, "evaluate js complete: " + s);
                }
            });
        }
        else
        {
            Vast.log(TAG, "loading url: " + js);
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Targets the current view. Does nothing before the first request or after resetWebView has
     * dropped the view.
     */
    private void injectJavaScript(String js)
    {
        if (null == _webView)
        {
            return;
        }
        injectJavaScript(_webView, js);
    }

    /**
     * Closing the ad activity tears down the WebView and reports a dismiss, whether or not
     * playback finished.
     */
    private void onActivityDestroy()
    {
        synchronized (_locker)
        {
            resetWebView();

            if (null != _playerListener)
            {
                _playerListener.onVideoAdDismiss();
            }
        }
    }

    private void onActivityError()
    {
        synchronized (_locker)
        {
            Vast.log(TAG, "onActivityError()");
            if (null != _playerListener)
            {
                _playerListener.onVideoAdShowFailed();
            }
        }
    }

    private void onActivityPause()
    {
        synchronized (_locker)
        {
            // Forwards the pause as a call to a function named onActivityPause() defined by the
            // page.
            injectJavaScript("onActivityPause();");
        }
    }

    private void onActivityResume()
    {
        synchronized (_locker)
        {
            injectJavaScript("onActivityResume();");
        }
    }

    private void onActivityStart()
    {
        synchronized (_locker)
        {
            // start() runs only on the first activity start after each request, so a restarted
            // activity does not replay the ad.
            if (!_started)
            {
                start();
                _started = true;
            }
        }
    }

    private void onVideoAdComplete()
    {
        synchronized (_locker)
        {
            // A finished ad cannot be shown again. isReady stays false until the next successful
            // load.
            _ready = false;
            if (null != _playerListener)
            {
                _playerListener.onVideoAdComplete();
            }
        }
    }

    private void onVideoAdError(String category)
    {
        synchronized (_locker)
        {
            _ready = false;
            if (null != _playerListener)
            {
                _playerListener.onVideoAdError(category);
            }
        }
    }

    private void onVideoAdLoadFailed()
    {
        synchronized (_locker)
        {
            // The tag is read before it is cleared, so the listener still learns which request
            // failed.
            String tag = _currentTag;
            _currentTag = "";
            _ready = false;
            _loading = false;

            // Cancelling the timer keeps the timeout from reporting a second failure after the
            // page has already reported one.
            if (null != _loadingTimer)
            {
                _loadingTimer.cancel();
                _loadingTimer = null;
            }

            if (null != _playerListener)
            {
                _playerListener.onVideoAdLoadFailed(tag);
            }
        }
    }

    private void onVideoAdLoadSuccess()
    {
        synchronized (_locker)
        {
            _ready = true;
            _loading = false;

            if (null != _loadingTimer)
            {
                _loadingTimer.cancel();
                _loadingTimer = null;
            }

            if (null != _playerListener)
            {
                // _currentTag is kept here so a later isReady(tag) can match it.
                _playerListener.onVideoAdLoadSuccess(_currentTag);
            }
        }
    }

    private void onVideoAdShowFailed()
    {
        synchronized (_locker)
        {
            _ready = false;
            if (null != _playerListener)
            {
                _playerListener.onVideoAdShowFailed();
            }
        }
    }

    private void onVideoAdShowStarted()
    {
        synchronized (_locker)
        {
            if (null != _playerListener)
            {
                _playerListener.onVideoAdShowStarted();
            }
        }
    }

    /**
     * Loading about:blank stops the page before the view is destroyed and the reference dropped.
     * onPageFinished ignores this load. Exceptions are logged and swallowed.
     */
    private void resetWebView()
    {
        try
        {
            if (null != _webView)
            {
                Vast.log(TAG, "reset WebView");
                _webView.loadUrl(BLANK_PAGE);
                _webView.destroy();
                _webView = null;
            }
        }
        catch (Exception ex)
        {
            Vast.log(TAG, "clear WV failed");
        }
    }

    /**
     * Sends the page's play() call and clears _ready, so the same load cannot be shown twice
     * through play(). Its only caller is onActivityStart.
     */
    private void start()
    {
        injectJavaScript("play();");

        _ready = false;
    }

    /**
     * Adds the listener to the current view's bridge only. It is ignored before the first request,
     * and a later request builds a new bridge without it.
     */
    public void addVastWebViewJsEventsListener(VastWebViewJsEvents listener)
    {
        synchronized (_locker)
        {
            if (null != _jsInterface)
            {
                _jsInterface.addListener(listener);
            }
        }
    }

    /**
     * Cancels only the pending timeout. The WebView and the flags are left as they are.
     */
    public void deinitialize()
    {
        synchronized (_locker)
        {
            if (null != _loadingTimer)
            {
                _loadingTimer.cancel();
                _loadingTimer = null;
            }
        }
    }

    public WebView getWebView()
    {
        synchronized (_locker)
        {
            return _webView;
        }
    }

    public boolean isLoading()
    {
        synchronized (_locker)
        {
            return _loading;
        }
    }

    public boolean isReady(String tag)
    {
        synchronized (_locker)
        {
            // The tag must not be null. For example, after loading "level1", isReady("level1") is
            // true and isReady("level2") is false.
            return _ready && tag.equals(_currentTag);
        }
    }

    public void play()
    {
        synchronized (_locker)
        {
            if (null == _activity)
            {
                Vast.log(TAG, "error: Activity is null (Vast was not initialized)");
                // Failures here are reported synchronously through onVideoAdShowFailed before play
                // returns.
                onVideoAdShowFailed();
                return;
            }

            if (!_ready)
            {
                Vast.log(TAG, "Ad isn't ready. Play failed.");
                onVideoAdShowFailed();
                return;
            }

            // Starting the activity is posted to the UI thread. The lifecycle listener is set just
            // before the intent, so the new activity reports to this instance.
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (_locker)
                    {
                        try
                        {
                            VastWebViewActivity.setLifecycleListener(_activityEventsDelegate);
                            Intent intent = new Intent(_activity, VastWebViewActivity.class);
                            _activity.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            Vast.log(TAG, "show error: " + e.getMessage());
                            // If startActivity throws, for example because the activity is not
                            // declared, the app receives onVideoAdShowFailed instead of the
                            // exception.
                            onVideoAdShowFailed();
                        }
                    }
                }
            });
        }
    }

    public boolean request(String url, String tag)
    {
        synchronized (_locker)
        {
            // Each refusal returns false without any player callback. The order of these checks
            // decides which log line appears.
            if (null == url || url.isEmpty() || null == tag || tag.isEmpty())
            {
                Vast.log(TAG, "error: url or tag is empty");
                return false;
            }

            if (null == _activity)
            {
                Vast.log(TAG, "error: Activity is null (Vast was not initialized)");
                return false;
            }

            // Refused while VastWebViewActivity.getInstance() is non-null.
            if (null != VastWebViewActivity.getInstance())
            {
                Vast.log(TAG, "skip request (another ad is showing)");
                return false;
            }

            if (_loading)
            {
                Vast.log(TAG, "skip request (another request is in progress)");
                return false;
            }

            // Set before returning, so a second call is refused even though the view is built
            // later on the UI thread.
            _loading = true;

            // Any earlier timer is cancelled so only one timeout is pending.
            if (null != _loadingTimer)
            {
                _loadingTimer.cancel();
                _loadingTimer = null;
            }

            _loadingTimer = new Timer();
            _loadingTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Runs on the Timer thread. The lock is held only to log, and the WebView work
                    // is posted to the UI thread.
                    synchronized (_locker)
                    {
                        Vast.log(TAG, " error: request timed out");
                        _activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                synchronized (_locker)
                                {
                                    // On timeout the view is destroyed first. onVideoAdLoadFailed
                                    // then clears the tag, the flags and the timer reference and
                                    // notifies the listener.
                                    resetWebView();
                                    onVideoAdLoadFailed();
                                }
                            }
                        });
                    }
                }
            }, LOADING_TIMEOUT);

            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (_locker)
                    {
                        // The old view is blanked and destroyed before createWebView overwrites
                        // the field.
                        resetWebView();

                        DisplayMetrics metrics = _activity.getResources()
                                .getDisplayMetrics();
                        _screenWidth = metrics.widthPixels;
                        _screenHeight = metrics.heightPixels;
                        // Set here on the UI thread, not at call time. onPageFinished reads this
                        // value to build the page's request() call.
                        _currentTag = tag;
                        // Cleared so links stay blocked and the next activity start runs start()
                        // again.
                        _started = false;

                        try
                        {
                            WebView webView = createWebView(_activity);
                            if (null != webView)
                            {
                                webView.loadUrl(url);
                            }
                        }
                        catch (Exception ex)
                        {
                            Vast.log(TAG, "createWebView/loadUrl error: " + ex.getMessage());
                            // A failure here disables the whole facade, so later requests return
                            // false. The timer is still pending and will report a load failure
                            // when it fires.
                            Vast.disable();
                        }
                    }
                }
            });

            // True only means accepted. The outcome comes through onVideoAdLoadSuccess or
            // onVideoAdLoadFailed.
            return true;
        }
    }

    /**
     * Passed to VastWebViewActivity in play(). Each callback forwards to the private handler of
     * the same name.
     */
    private VastActivityEvents _activityEventsDelegate = new VastActivityEvents()
    {
        @Override
        public void onActivityDestroy()
        {
            VastWebInterface.this.onActivityDestroy();
        }

        @Override
        public void onActivityError()
        {
            VastWebInterface.this.onActivityError();
        }

        @Override
        public void onActivityPause()
        {
            VastWebInterface.this.onActivityPause();
        }

        @Override
        public void onActivityResume()
        {
            VastWebInterface.this.onActivityResume();
        }

        @Override
        public void onActivityStart()
        {
            VastWebInterface.this.onActivityStart();
        }
    };

    /**
     * Registered first on each new VastJSInterface and maps page events to player callbacks.
     * forceHide and showCloseButton do nothing here, though other bridge listeners still receive
     * them.
     */
    private VastWebViewJsEvents _jsEventsDelegate = new VastWebViewJsEvents()
    {
        @Override
        public void completed()
        {
            VastWebInterface.this.onVideoAdComplete();
        }

        @Override
        public void error(String category)
        {
            VastWebInterface.this.onVideoAdError(category);
        }

        @Override
        public void failed()
        {
            VastWebInterface.this.onVideoAdShowFailed();
        }

        @Override
        public void forceHide()
        {

        }

        @Override
        public void loadFailed()
        {
            VastWebInterface.this.onVideoAdLoadFailed();
        }

        @Override
        public void loadSuccess()
        {
            VastWebInterface.this.onVideoAdLoadSuccess();
        }

        @Override
        public void showCloseButton()
        {

        }

        @Override
        public void started()
        {
            VastWebInterface.this.onVideoAdShowStarted();
        }
    };

    class WebViewClientDelegate extends WebViewClient
    {
        private WebViewClientDelegate()
        {
        }

        /**
         * Opens a URL the page tries to navigate to in an external ACTION_VIEW intent rather than
         * inside the WebView, but only after the ad has started. Before that, the URL is only
         * logged.
         */
        private void handleUri(Uri uri)
        {
            Vast.log(TAG, "handleUri url: " + uri.toString());

            if (!_started)
            {
                Vast.log(TAG, "handleUri skip: !started");
            }
            else
            {
                try
                {
                    // The ad activity launches the intent when one exists. Otherwise the activity
                    // passed to init is used.
                    Activity activity = VastWebViewActivity.getInstance();
                    if (null == activity)
                    {
                        activity = _activity;
                    }

                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

                    Vast.log(TAG, "handleUri process");
                }
                catch (Exception ex)
                {
                    Vast.log(TAG, "handleUri skip: Url can't be opened, error: " + ex.getMessage());
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            synchronized (_locker)
            {
                Vast.log(TAG, "onPageFinished: " + url);

                String tag = _currentTag;
                // Skips when no request is active and skips the about:blank load from
                // resetWebView. For example, tag "lvl'1" on a 1080x1920 screen yields
                // request('lvl\'1', 1080, 1920);
                if (!tag.isEmpty() && !BLANK_PAGE.equals(url))
                {
                    // Escape the tag so it stays a single JS string literal
                    String escapedTag = tag.replace("\\", "\\\\").replace("'", "\\'");
                    injectJavaScript("request('" + escapedTag + "', "
                            + _screenWidth + ", " + _screenHeight + ");");
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            synchronized (_locker)
            {
                handleUri(request.getUrl());
                // Returning true cancels the WebView's own navigation in every case, so the ad
                // page never leaves its URL.
                return true;
            }
        }

        /**
         * String form of the callback, used by older API levels, with the same handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            synchronized (_locker)
            {
                handleUri(Uri.parse(url));
                return true;
            }
        }
    }
}
