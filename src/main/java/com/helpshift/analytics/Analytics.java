/*
 * Holds one Analytics object, created the first time Holder is accessed.
 */
package com.helpshift.analytics;

/**
 * The SDK's analytics component; created once, when campaigns are set up.
 */
public final class Analytics {
    public static final class Holder {
        public static final Analytics INSTANCE = new Analytics();
    }
}
