package com.syrenor.advertising.vast;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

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
                if (null != _lifecycleListener)
                {
                    _lifecycleListener.onActivityError();
                }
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

    @Override
    protected void onStart()
    {
        super.onStart();
        synchronized (Vast.getLocker())
        {
            if (null != _lifecycleListener)
            {
                _lifecycleListener.onActivityStart();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        synchronized (Vast.getLocker())
        {
            if (null != _lifecycleListener)
            {
                _lifecycleListener.onActivityResume();
            }
        }
    }

    @Override
    protected void onPause()
    {
        synchronized (Vast.getLocker())
        {
            if (null != _lifecycleListener)
            {
                _lifecycleListener.onActivityPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        synchronized (Vast.getLocker())
        {
            _instance = null;
            if (null != _lifecycleListener)
            {
                _lifecycleListener.onActivityDestroy();
            }
        }
        super.onDestroy();
    }
}
