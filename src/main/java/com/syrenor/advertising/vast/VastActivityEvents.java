/*
 * Lifecycle callbacks the ad activity reports back to VastWebInterface.
 */
package com.syrenor.advertising.vast;

public interface VastActivityEvents
{
    void onActivityDestroy();
    void onActivityError();
    void onActivityPause();
    void onActivityResume();
    void onActivityStart();
}
