/*
 * Within onCreate, Vast.getLocker() is held for the whole setup. That setup records _instance,
 * detaches the shared WebView from any earlier parent, makes it the content, and overlays a hidden
 * button. Only after that is _jsEvents registered, so a page event can never find _closeButton
 * unset. _instance and _lifecycleListener are static, and every read and write of them goes
 * through that same lock, which report also takes. When there is no WebView, setup stops before
 * registering, and the listener hears onActivityError instead.
 */
package com.syrenor.advertising.vast;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.function.Consumer;

/**
 * Shows Vast.getWebView() full screen and reports its lifecycle to the listener that
 * setLifecycleListener gave. getInstance() returns it while it exists. It is the page's other
 * listener: forceHide closes the ad and showCloseButton shows a "Close" button over it.
 */
public class VastWebViewActivity extends Activity
{
    /**
     * Set in onCreate and cleared in onDestroy; being static, it outlives any single activity
     * object, so every access is made under Vast.getLocker().
     */
    private static VastWebViewActivity _instance = null;
    private static VastActivityEvents _lifecycleListener = null;

    private Button _closeButton = null;

    public static VastWebViewActivity getInstance()
    {
        synchronized (Vast.getLocker())
        {
            return _instance;
        }
    }

    public static void setLifecycleListener(VastActivityEvents listener)
    {
        synchronized (Vast.getLocker())
        {
            _lifecycleListener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        synchronized (Vast.getLocker())
        {
            _instance = this;
            WebView webView = Vast.getWebView();
            // With no WebView the activity finishes at once and never registers _jsEvents, so no
            // page event can reach an activity without content.
            if (null == webView)
            {
                Vast.log("VastWebViewActivity", "error: no WebView to show");
                report(VastActivityEvents::onActivityError);
                finish();
                return;
            }
            // A view can have only one parent, and setContentView would throw if the shared
            // WebView were still attached to the layout of an earlier ad activity.
            if (webView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            setContentView(webView);
            _closeButton = new Button(this);
            _closeButton.setText("Close");
            _closeButton.setVisibility(View.GONE);
            _closeButton.setOnClickListener(view -> finish());
            // addContentView puts the button on top of the WebView in the content FrameLayout,
            // anchored to the top corner on the end side, so it flips under right-to-left layouts.
            addContentView(_closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            // Each request builds a new bridge, so each ad activity listens to its own page.
            Vast.addVastWebViewJsEventsListener(_jsEvents);
        }
    }

    /**
     * Runs the event on the current listener while holding Vast.getLocker(). Java monitors are
     * reentrant, so onCreate and onDestroy can call this while already holding the lock. A null
     * listener simply drops the event.
     */
    private static void report(Consumer<VastActivityEvents> event)
    {
        synchronized (Vast.getLocker())
        {
            if (null != _lifecycleListener)
            {
                event.accept(_lifecycleListener);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        report(VastActivityEvents::onActivityStart);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        report(VastActivityEvents::onActivityResume);
    }

    @Override
    protected void onPause()
    {
        // The listener hears of the pause before the framework's onPause runs, whereas start and
        // resume are reported after their super calls.
        report(VastActivityEvents::onActivityPause);
        super.onPause();
    }

    /**
     * The page calls off the UI thread, so the views change and the activity finishes on it.
     */
    private final VastWebViewJsEvents _jsEvents = new VastWebViewJsEvents()
    {
        @Override
        public void completed()
        {
        }

        @Override
        public void error(String error)
        {
        }

        @Override
        public void failed()
        {
        }

        @Override
        public void forceHide()
        {
            runOnUiThread(VastWebViewActivity.this::finish);
        }

        @Override
        public void loadFailed()
        {
        }

        @Override
        public void loadSuccess()
        {
        }

        @Override
        public void showCloseButton()
        {
            runOnUiThread(() -> _closeButton.setVisibility(View.VISIBLE));
        }

        @Override
        public void started()
        {
        }
    };

    @Override
    protected void onDestroy()
    {
        synchronized (Vast.getLocker())
        {
            // _instance is cleared before onActivityDestroy is reported, within one lock hold, so
            // a listener calling getInstance from that callback gets null.
            _instance = null;
            report(VastActivityEvents::onActivityDestroy);
        }
        super.onDestroy();
    }
}
