/*
 * Releases the AsyncRunner latch. Calling init again has no further effect.
 */
package com.helpshift.init;

import com.helpshift.util.async.AsyncRunner;

public final class Initializer {
    /**
     * Marks the SDK ready: callers waiting in AsyncRunner.awaitReady go on.
     */
    public static void init() {
        AsyncRunner.Holder.INSTANCE.setReady();
    }
}
