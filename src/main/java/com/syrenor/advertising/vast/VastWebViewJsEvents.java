/*
 * Callbacks for the ad page; VastWebViewActivity acts only on forceHide and showCloseButton and
 * ignores the rest.
 */
package com.syrenor.advertising.vast;

/**
 * The events the ad page reports through VastJSInterface.
 */
public interface VastWebViewJsEvents
{
    void completed();
    void error(String error);
    void failed();
    void forceHide();
    void loadFailed();
    void loadSuccess();
    void showCloseButton();
    void started();
}
