/*
 * Backed by a one-shot latch: awaitReady blocks until setReady runs once, and returns immediately
 * after that.
 */
package com.helpshift.util.async;

import java.util.concurrent.CountDownLatch;

/**
 * Lets callers wait until the SDK is initialized.
 */
public final class AsyncRunner {
    public static final class Holder {
        public static final AsyncRunner INSTANCE = new AsyncRunner();
    }

    private final CountDownLatch ready = new CountDownLatch(1);

    public void setReady() {
        ready.countDown();
    }

    public void awaitReady() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early. Restoring the interrupt flag lets the caller see
            // the interrupt, even though the SDK may not be ready yet.
            Thread.currentThread().interrupt();
        }
    }
}
