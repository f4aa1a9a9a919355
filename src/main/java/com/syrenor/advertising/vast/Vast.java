/*
 * Static facade that holds at most one VastWebInterface and forwards ad requests, readiness
 * checks, playback and JS listener registration to it. Every method synchronizes on one shared
 * lock, which VastWebInterface also takes through getLocker(), so facade calls and web interface
 * callbacks never run at the same time. init must run before request or play can have any effect.
 * Once disable() sets its flag, init, play, request, isReady and isLoading stop acting, and
 * nothing in this class clears the flag. Log output goes to an optional listener set with
 * setLogListener, with a "[Vast]" prefix.
 */
package com.syrenor.advertising.vast;

import android.app.Activity;
import android.webkit.WebView;

public class Vast
{
    private static final String VAST_TAG = "Vast";

    private static VastWebInterface _webInterface = null;
    private static VastLogInterface _logListener = null;

    private static boolean _disabled = false;

    /**
     * Shared monitor. getLocker returns it so the web interface guards its own state with this
     * same object.
     */
    private static final Object _locker = new Object();

    public static Object getLocker() { return _locker; }

    public static String getVersion() { return "1.0.0"; }

    public static void addVastWebViewJsEventsListener(VastWebViewJsEvents listener)
    {
        synchronized (_locker)
        {
            if (null == _webInterface)
            {
                // Listeners added before init are dropped, not queued for later.
                log("addVastWebViewJsEventsListener, instance is null");
                return;
            }
            _webInterface.addVastWebViewJsEventsListener(listener);
        }
    }

    public static void deinitialize()
    {
        synchronized (_locker)
        {
            if (null != _webInterface)
            {
                _webInterface.deinitialize();
                _webInterface = null;
            }
            // With the log listener cleared, any message logged after deinitialize is discarded.
            _logListener = null;
        }
    }

    public static void disable()
    {
        synchronized (_locker)
        {
            Vast.log("disable");
            // There is no matching enable. VastWebInterface calls this when building or loading
            // the WebView throws.
            _disabled = true;
        }
    }

    public static WebView getWebView()
    {
        synchronized (_locker)
        {
            // Returns null both before init and while no WebView exists, for example before the
            // first request or after a reset.
            if (null != _webInterface && null != _webInterface.getWebView())
            {
                return _webInterface.getWebView();
            }
            return null;

        }
    }

    public static void init(Activity activity, VastPlayerEvents listener)
    {
        // The null check runs outside the lock and leaves any existing instance untouched.
        if (null == activity)
        {
            log("initialization error: activity is null");
            return;
        }
        synchronized (_locker)
        {
            // While disabled, init does nothing and any previous instance stays in place.
            if (!_disabled)
            {
                // Each call builds a fresh instance, replacing any previous one, whose pending load
                // timeout is cancelled first.
                if (null != _webInterface)
                {
                    _webInterface.deinitialize();
                }
                _webInterface = new VastWebInterface(activity, listener);
            }
        }
    }

    public static boolean isLoading()
    {
        synchronized (_locker)
        {
            return !_disabled && _webInterface != null && _webInterface.isLoading();
        }
    }

    public static boolean isReady(String tag)
    {
        synchronized (_locker)
        {
            // The tag must match the one given to the request that loaded, as
            // VastWebInterface.isReady compares them.
            return !_disabled && _webInterface != null && _webInterface.isReady(tag);
        }
    }

    public static void log(String message)
    {
        synchronized (_locker)
        {
            if (null != _logListener)
            {
                // For example, log("disable") produces "[Vast] disable".
                _logListener.log("[" + VAST_TAG + "] " + message);
            }
        }
    }

    public static void log(String category, String message)
    {
        synchronized (_locker)
        {
            if (null != _logListener)
            {
                // For example, category "VastWebInterface" with message "reset WebView" produces
                // "[Vast] [VastWebInterface] reset WebView".
                _logListener.log("[" + VAST_TAG + "] [" + category + "] " + message);
            }
        }
    }

    public static void play()
    {
        synchronized (_locker)
        {
            if (!_disabled && null != _webInterface)
            {
                _webInterface.play();
            }
        }
    }

    public static boolean request(String url, String tag)
    {
        synchronized (_locker)
        {
            if (!_disabled && null != _webInterface)
            {
                // True means the request was accepted and scheduled, not that the ad loaded. The
                // outcome arrives later through VastPlayerEvents.
                return _webInterface.request(url, tag);
            }
            return false;
        }
    }

    public static void setLogListener(VastLogInterface listener)
    {
        synchronized (_locker)
        {
            _logListener = listener;
        }
    }

    public interface VastLogInterface
    {
        void log(String message);
    }
}
