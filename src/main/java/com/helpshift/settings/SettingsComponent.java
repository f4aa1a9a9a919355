/*
 * Holds the one SdkSettings and the first-launch flag, both created with the instance when Holder
 * is first used. The flag starts false.
 */
package com.helpshift.settings;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SettingsComponent {
    public static final class Holder {
        public static final SettingsComponent INSTANCE = new SettingsComponent();
    }

    public final SdkSettings sdkSettings = new SdkSettings();
    /** True when this run is the first one after the SDK was installed. */
    public final AtomicBoolean firstLaunch = new AtomicBoolean(false);
}
