package com.syrenor.advertising.vast;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.function.Consumer;

/**
 * Shows Vast.getWebView() full screen and reports its lifecycle to the listener that
 * setLifecycleListener gave. getInstance() returns it while it exists.
 */
public class VastWebViewActivity extends Activity
{
    private static VastWebViewActivity _instance = null;
    private static VastActivityEvents _lifecycleListener = null;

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
            if (null == webView)
            {
                Vast.log("VastWebViewActivity", "error: no WebView to show");
                report(VastActivityEvents::onActivityError);
                finish();
                return;
            }
            if (webView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            setContentView(webView);
        }
    }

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
        report(VastActivityEvents::onActivityPause);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        synchronized (Vast.getLocker())
        {
            _instance = null;
            report(VastActivityEvents::onActivityDestroy);
        }
        super.onDestroy();
    }
}
