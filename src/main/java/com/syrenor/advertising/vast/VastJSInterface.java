/*
 * Bridge object exposed to page JavaScript under the name "JSInterface". Each annotated method
 * logs the event and passes it to every registered listener, in the order they were added.
 * VastWebInterface registers its own delegate first when it creates a WebView, and more listeners
 * come through Vast.addVastWebViewJsEventsListener. Android calls these methods from page script
 * on a WebView background thread, not on the UI thread.
 */
package com.syrenor.advertising.vast;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;

public class VastJSInterface implements VastWebViewJsEvents
{
    /**
     * Global name page script uses to reach this object, as in JSInterface.completed().
     */
    public static final String INTERFACE_NAME = "JSInterface";
    /**
     * Null entries are allowed and skipped during dispatch. A listener added twice is notified
     * twice.
     */
    private ArrayList<VastWebViewJsEvents> _listeners = new ArrayList<>();

    /**
     * Package-private, so only classes in this package create it. VastWebInterface creates a new
     * one for each WebView.
     */
    VastJSInterface()
    {
    }

    @Override
    @JavascriptInterface
    public void completed()
    {
        Vast.log(INTERFACE_NAME, "completed");
        for (int i = 0; i < _listeners.size(); ++i)
        {
            if (null != _listeners.get(i))
            {
                _listeners.get(i).completed();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void error(String error)
    {
        // Only the event name is logged. The error text goes unchanged to the listeners.
        Vast.log(INTERFACE_NAME, "error");
        for (int i = 0; i < _listeners.size(); ++i)
        {
            if (null != _listeners.get(i))
            {
                _listeners.get(i).error(error);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void failed()
    {
        Vast.log(INTERFACE_NAME, "failed");
        for (int i = 0; i < _listeners.size(); ++i)
        {
            if (null != _listeners.get(i))
            {
                _listeners.get(i).failed();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void forceHide()
    {
        Vast.log(INTERFACE_NAME, "forceHide");
        for (int i = 0; i < _listeners.size(); ++i)
        {
            if (null != _listeners.get(i))
            {
                _listeners.get(i).forceHide();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void loadFailed()
    {
        Vast.log(INTERFACE_NAME, "loadFailed");
        for (int i = 0; i < _listeners.size(); ++i)
        {
            if (null != _listeners.get(i))
            {
                _listeners.get(i).loadFailed();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void loadSuccess()
    {
        Vast.log(INTERFACE_NAME, "loadSuccess");
        for (int i = 0; i < _listeners.size(); ++i)
        {
            if (null != _listeners.get(i))
            {
                _listeners.get(i).loadSuccess();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void showCloseButton()
    {
        Vast.log(INTERFACE_NAME, "showCloseButton");
        for (int i = 0; i < _listeners.size(); ++i)
        {
            if (null != _listeners.get(i))
            {
                _listeners.get(i).showCloseButton();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void started()
    {
        Vast.log(INTERFACE_NAME, "started");
        for (int i = 0; i < _listeners.size(); ++i)
        {
            if (null != _listeners.get(i))
            {
                _listeners.get(i).started();
            }
        }
    }

    /**
     * Has no null or duplicate check.
     */
    public void addListener(VastWebViewJsEvents listener)
    {
        _listeners.add(listener);
    }

    /**
     * Also removes the delegate that VastWebInterface registered, so its player callbacks stop for
     * this view.
     */
    public void clear()
    {
        _listeners.clear();
    }
}
