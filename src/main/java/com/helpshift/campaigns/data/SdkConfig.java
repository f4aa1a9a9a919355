/*
 * Holds one SdkConfig, created the first time Holder is accessed.
 */
package com.helpshift.campaigns.data;

/**
 * The SDK's configuration component; created once, when campaigns are set up.
 */
public final class SdkConfig {
    public static final class Holder {
        public static final SdkConfig INSTANCE = new SdkConfig();
    }
}
