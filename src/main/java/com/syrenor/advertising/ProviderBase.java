/*
 * A template for ad providers. The public lifecycle methods forward to abstract do* hooks that
 * subclasses implement, and create also remembers the activity for getActivity. Subclasses report
 * progress through the protected callOn* helpers, which pass each event to the current listener
 * and skip it when none is set. The initialization state and the showing flag are volatile, so
 * they can be updated from one thread and read from another.
 */
package com.syrenor.advertising;

import android.app.Activity;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Base of the ad providers. Its caller creates the provider with an activity and parameters, tells
 * it of the activity's lifecycle, and receives every callOn* through the listener it sets.
 * Modes: 0 interstitial, 1 rewarded. Show results: 1 not completed, 2 completed.
 */
public abstract class ProviderBase {
    public interface Listener {
        void onLog(String message);

        void onLoadSuccess(int mode, String placementId, String message);

        void onLoadFailed(int mode, String placementId, String message);

        void onShowStart();

        void onShowFinish(int result);

        void onShowDone(int result, String message, boolean wasClicked);
    }

    private volatile Activity _activity = null;
    private volatile Listener _listener = null;
    /**
     * 0 not set, 1 initialized, 2 initializing, 3 failed.
     */
    private volatile int _initializationState = 0;
    /**
     * callOnShowStart sets this flag and callOnShowDone clears it. callOnShowFinish leaves it set.
     */
    private volatile boolean _showing = false;

    public abstract String getName();

    public abstract String getVersion();

    public abstract int getCacheMode();

    public abstract boolean isModeAvailable(int mode);

    public abstract void doCreate(Activity activity, Map<String, String> params);

    public abstract void doDestroy(Activity activity);

    public abstract void doResume(Activity activity);

    public abstract void doPause(Activity activity);

    public abstract void doStart(Activity activity);

    public abstract void doStop(Activity activity);

    public abstract boolean isReady(int mode, String placementId);

    public abstract boolean cache(int mode, String placementId);

    public abstract boolean show(int mode, String placementId);

    public abstract boolean doBackPressed(Activity activity);

    public void setListener(Listener listener) {
        _listener = listener;
    }

    public void create(Activity activity, Map<String, String> params) {
        _activity = activity;
        // The activity is stored before doCreate runs, so the hook can already use getActivity.
        doCreate(activity, params);
    }

    public void onStart(Activity activity) {
        doStart(activity);
    }

    public void onResume(Activity activity) {
        doResume(activity);
    }

    public void onPause(Activity activity) {
        doPause(activity);
    }

    public void onStop(Activity activity) {
        doStop(activity);
    }

    public void onDestroy(Activity activity) {
        doDestroy(activity);
    }

    public boolean onBackPressed(Activity activity) {
        return doBackPressed(activity);
    }

    public Activity getActivity() {
        return _activity;
    }

    public boolean isInitialized() {
        // Only state 1 counts: state 2 (initializing) and state 3 (failed) both read as not
        // initialized.
        return _initializationState == 1;
    }

    protected void setInitializationState(int state) {
        _initializationState = state;
    }

    public boolean isShowing() {
        return _showing;
    }

    /**
     * The name of the method that called the caller of this method.
     */
    protected String getMethodName() {
        // Reads a fixed frame of the current stack trace, so the name it returns depends on how
        // many calls lie between it and the method to name. logInfo relies on that depth.
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    protected void logInfo(String message) {
        // Prefixes the provider name and the calling method's name, as found by getMethodName.
        callOnLog("[" + getName() + "] " + getMethodName() + " " + message);
    }

    protected void assertInfo(String message) {
        callOnLog("[" + getName() + "] assert:" + message);
    }

    private void report(Consumer<Listener> event) {
        // Reads the listener once into a local, so a concurrent setListener(null) cannot null it
        // between the check and the call.
        Listener listener = _listener;
        if (listener != null) {
            event.accept(listener);
        }
    }

    protected void callOnLog(String message) {
        report(listener -> listener.onLog(message));
    }

    protected void callOnLoadSuccess(int mode, String placementId, String message) {
        report(listener -> listener.onLoadSuccess(mode, placementId, message));
    }

    protected void callOnLoadFailed(int mode, String placementId, String message) {
        report(listener -> listener.onLoadFailed(mode, placementId, message));
    }

    protected void callOnShowStart() {
        // Sets the flag before notifying the listener, so isShowing is already true inside
        // onShowStart.
        _showing = true;
        report(Listener::onShowStart);
    }

    protected void callOnShowFinish(int result) {
        report(listener -> listener.onShowFinish(result));
    }

    protected void callOnShowDone(int result, String message, boolean wasClicked) {
        // Clears the flag first, so a listener that starts another show from onShowDone sees
        // isShowing as false.
        _showing = false;
        report(listener -> listener.onShowDone(result, message, wasClicked));
    }

    protected void callOnShowFinishDone(int result, String message, boolean wasClicked) {
        // For ad formats that finish and close in one step. onShowFinish always comes before
        // onShowDone, with the same result.
        callOnShowFinish(result);
        callOnShowDone(result, message, wasClicked);
    }
}
