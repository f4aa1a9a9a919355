/*
 * Wraps the AppsFlyer SDK in static state. onApplicationCreate creates and initializes the SDK
 * with a conversion listener, and onActivityCreate stores the activity. The start is attempted
 * from setUserId or startAppsFlyer and needs a non-empty user id, a dev key, the SDK instance and
 * the activity. Until the start completes, every tracking call is turned into a Runnable that
 * executeTask queues in mCommandQueue. processStart posts the start to the UI thread, which sets
 * the customer user id, registers purchase validation, starts tracking, replays the queue and then
 * sets mStarted, so later tasks run immediately.
 */
package com.syrenor.matchgame;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.provider.Settings;

import com.syrenor.lib.Apollo;
import com.syrenor.lib.ApolloBilling;
import com.syrenor.lib.Logger;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerShim;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AppsflyerWrapper
{
    private static final String TAG = "[AppsflyerWrapper] ";
    /**
     * Not thread-safe by itself, so every access is under its own monitor. The same lock also
     * guards reads and writes of mStarted and mStartPosted.
     */
    private static final Queue<Runnable> mCommandQueue = new LinkedList<Runnable>();
    /**
     * Created in onApplicationCreate; queued tasks only run after processStart, which refuses to
     * start while this is null.
     */
    private static volatile AppsFlyerLib mAppsFlyer;
    private static volatile Application mApplication;
    private static volatile Activity mActivity;
    /**
     * Holds the first activity passed to sendDeepLinkData before the start was posted;
     * processStart forwards it to the SDK and clears it.
     */
    private static volatile Activity deepLinkActivity;
    /**
     * The start waits until this is non-null and non-empty, and the UI-thread start reads it at
     * run time rather than at posting time.
     */
    private static volatile String mUserId;
    private static volatile String mDevKey;
    /**
     * Becomes true only at the end of the UI-thread start, after the queue is drained; from then
     * on executeTask runs tasks inline instead of queuing them.
     */
    private static volatile boolean mStarted;
    /** Set when processStart posts the start, so a second call before it runs posts no other. */
    private static volatile boolean mStartPosted;

    /**
     * Returns a fresh mutable map seeded with client_time in whole seconds, e.g. 12,345 ms since
     * the epoch gives 12, so each caller can add its own parameters without affecting others.
     */
    private static Map<String, Object> eventValuesMap()
    {
        final Map<String, Object> values = new HashMap<String, Object>();
        final long timeInSeconds = (new Date().getTime()) / 1000;
        values.put("client_time", timeInSeconds);
        return values;
    }

    /**
     * Check and run/enqueue share one lock with the drain in processStart, so a task can't be
     * queued after the drain finished; tasks run on the caller's thread and one at a time.
     */
    private static void executeTask(Runnable runnable)
    {
        synchronized (mCommandQueue)
        {
            if (mStarted)
            {
                runnable.run();
            }
            else
            {
                mCommandQueue.add(runnable);
            }
        }
    }

    /**
     * Only onAppOpenAttribution acts: the other callbacks just log, and conversion data is logged
     * only in debug builds.
     */
    private static AppsFlyerConversionListener getConversionListener()
    {
        return new AppsFlyerConversionListener()
        {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData)
            {
                // Only the "link" attribute matters: a link whose query has af_dp=abc passes abc
                // to Apollo.nativeOnUrlActivate via Apollo.runOnGLThread, while a missing or empty
                // af_dp is ignored.
                for (String attrName : attributionData.keySet())
                {
                    if (attrName.equals("link"))
                    {
                        String linkData = attributionData.get(attrName);
                        if (linkData != null)
                        {
                            Uri deepLink = Uri.parse(linkData);
                            String deepLinkData = deepLink.getQueryParameter("af_dp");
                            if (deepLinkData != null && !deepLinkData.isEmpty())
                            {
                                Apollo.runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Apollo.nativeOnUrlActivate(deepLinkData);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage)
            {
                Logger.logDebug(TAG + "error onAttributionFailure: " + errorMessage);
            }

            @Override
            public void onConversionDataFail(String errorMessage)
            {
                Logger.logDebug(TAG + "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData)
            {
                if (NativeCalls.nativeIsDebugBuild())
                {
                    final StringBuilder deeplinkParameters = new StringBuilder();
                    for (String key : conversionData.keySet())
                    {
                        deeplinkParameters.append(key).append(": ").append(conversionData.get(key)).append(",");
                    }
                    Logger.logDebug(TAG + "got deferred deeplink with parameters: " + deeplinkParameters);
                }
            }
        };
    }

    public static boolean isStarted()
    {
        synchronized (mCommandQueue)
        {
            return mStarted;
        }
    }

    public static void onActivityCreate(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Must run before any start, since it creates mAppsFlyer; IMEI collection is turned off and
     * the Android ID is handed to the SDK before init registers the conversion listener.
     */
    public static void onApplicationCreate(Application application)
    {
        mApplication = application;
        mAppsFlyer = AppsFlyerLib.getInstance();
        mAppsFlyer.setCollectIMEI(false);
        final String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        mAppsFlyer.setAndroidIdData(androidId);
        mDevKey = "YOUR_APPSFLYER_DEV_KEY";
        mAppsFlyer.init(mDevKey, getConversionListener(), application.getApplicationContext());
    }

    /**
     * Returns with only a log line until user id, dev key, SDK and activity are all present.
     * mStartPosted makes the posting happen at most once: if setUserId arrives before
     * onActivityCreate it skips, and a later startAppsFlyer performs the start.
     */
    private static void processStart()
    {
        final boolean empty = mUserId == null || mUserId.isEmpty();
        synchronized (mCommandQueue)
        {
            if (empty || mDevKey == null || mAppsFlyer == null || mActivity == null || mStartPosted)
            {
                Logger.logDebug(TAG + "processStart skip");
                return;
            }
            // Set inside the lock so two racing callers can't both post the start.
            mStartPosted = true;
        }

        // A deep link held from before the start is sent directly here, not through the queue,
        // then cleared.
        if (deepLinkActivity != null)
        {
            mAppsFlyer.sendDeepLinkData(deepLinkActivity);
            deepLinkActivity = null;
        }

        // Set initial UserId
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NativeCalls.nativeIsDebugBuild()) {
                    mAppsFlyer.setDebugLog(true);
                }

                mAppsFlyer.setCustomerUserId(mUserId);
                mAppsFlyer.registerValidatorListener(mActivity, new AppsFlyerInAppPurchaseValidatorListener() {
                    @Override
                    public void onValidateInApp() {
                        Logger.logDebug(TAG + "Purchase validated successfully");
                    }

                    @Override
                    public void onValidateInAppFailure(String s) {
                        Logger.logDebug(TAG + "onValidateInAppFailure called: " + s);
                    }
                });
                Logger.logDebug(TAG + "startTracking with UserID: " + mUserId);
                mAppsFlyer.startTracking(mApplication, mDevKey);
                AppsFlyerShim.onActivityResumed(mActivity);

                // Replays queued tasks in insertion order under the lock, logging each task's
                // exception so one failure doesn't drop the rest. mStarted is set before the lock
                // is released, so any executeTask blocked meanwhile runs its task directly after
                // the replay rather than queuing it where nothing would drain it.
                synchronized (mCommandQueue)
                {
                    while (!mCommandQueue.isEmpty())
                    {
                        final Runnable runnable = mCommandQueue.poll();
                        try
                        {
                            runnable.run();
                        }
                        catch (Exception e)
                        {
                            Logger.logError(TAG + "exception during task execution: " + e.getMessage());
                        }
                    }
                    mStarted = true;
                }
            }
        });
    }

    /**
     * Before the start, only the first activity is kept until processStart consumes it, and later
     * calls are ignored. Once the start is posted, each activity goes to the SDK after the queue.
     */
    public static void sendDeepLinkData(final Activity activity)
    {
        // Between posting and mStarted, executeTask still queues, so the activity reaches the SDK
        // during the replay.
        if (mStartPosted) {
            executeTask(new Runnable() {
                @Override
                public void run() {
                    mAppsFlyer.sendDeepLinkData(activity);
                }
            });
        } else if (deepLinkActivity == null) {
            deepLinkActivity = activity;
        }
    }

    /**
     * Before the start, storing the id and calling processStart is all that happens, because the
     * posted start reads mUserId itself. After it, a non-empty id is pushed to the SDK, while null
     * or empty only changes the stored field.
     */
    public static void setUserId(String userId)
    {
        Logger.logDebug(TAG + "setUserId: " + userId);
        mUserId = userId;

        if (!isStarted())
        {
            processStart();
        }
        else
        {
            final boolean empty = mUserId == null || mUserId.isEmpty();
            if (!empty)
            {
                executeTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mAppsFlyer.setCustomerUserId(mUserId);
                    }
                });

                Logger.logDebug(TAG + "changed UserID: " + mUserId);
            }
        }
    }

    /**
     * Checks mApplication, which processStart does not; processStart still needs a non-empty user
     * id before anything starts.
     */
    public static void startAppsFlyer()
    {
        if (mApplication == null || mDevKey == null || mActivity == null) {
            return;
        }

        Logger.logDebug(TAG + "startAppsFlyer");
        processStart();
    }

    public static void trackEvent(final String event)
    {
        executeTask(new Runnable()
        {
            @Override
            public void run()
            {
                mAppsFlyer.trackEvent(mApplication, event, eventValuesMap());
            }
        });
    }

    public static void trackLogin()
    {
        executeTask(new Runnable()
        {
            @Override
            public void run()
            {
                mAppsFlyer.trackEvent(mApplication, "af_login", eventValuesMap());
            }
        });
    }

    /**
     * Passes no event name, so the purchase takes the standard-purchase or validation route.
     */
    public static void trackPurchase(String revenue, String itemId, String currency, String transactionId, String originalJson, String signature)
    {
        trackPurchase(null, revenue, itemId, currency, transactionId, originalJson, signature);
    }

    public static void trackPurchase(final String eventName,
                                     final String revenue,
                                     final String itemId,
                                     final String currency,
                                     final String transactionId,
                                     final String originalJson,
                                     final String signature)
    {
        executeTask(new Runnable()
        {
            @Override
            public void run()
            {
                // Validation runs only with no custom event name, both receipt JSON and signature
                // present, and store type 1; anything else sends a plain event. A custom name also
                // drops revenue, e.g. trackPurchase("x", "0.99", ...) logs event x without
                // revenue.
                if (originalJson == null || signature == null || eventName != null || ApolloBilling.getStoreType() != 1)
                {
                    final Map<String, Object> values = eventValuesMap();
                    if (eventName == null)
                    {
                        values.put(AFInAppEventParameterName.REVENUE, revenue);
                    }
                    values.put(AFInAppEventParameterName.CONTENT_ID, itemId);
                    values.put(AFInAppEventParameterName.QUANTITY, 1);
                    values.put(AFInAppEventParameterName.CURRENCY, currency);
                    values.put(AFInAppEventParameterName.RECEIPT_ID, transactionId);
                    mAppsFlyer.trackEvent(mApplication, eventName != null ? eventName : AFInAppEventType.PURCHASE, values);
                }
                else
                {
                    // The validation call takes a String-to-String map, so client_time and
                    // quantity are stringified here instead of coming from eventValuesMap.
                    final Map<String, String> values = new HashMap<String, String>();
                    values.put("client_time", String.valueOf(new Date().getTime() / 1000));
                    values.put(AFInAppEventParameterName.REVENUE, revenue);
                    values.put(AFInAppEventParameterName.CONTENT_ID, itemId);
                    values.put(AFInAppEventParameterName.QUANTITY, "1");
                    values.put(AFInAppEventParameterName.CURRENCY, currency);
                    values.put(AFInAppEventParameterName.RECEIPT_ID, transactionId);

                    // The key comes from R.string.google_key; revenue and currency go both as
                    // arguments and inside values.
                    mAppsFlyer.validateAndTrackInAppPurchase(
                            mApplication,
                            mApplication.getString(R.string.google_key),
                            signature,
                            originalJson,
                            revenue,
                            currency,
                            values
                    );
                }
            }
        });
    }

    public static void trackTutorialComplete()
    {
        executeTask(new Runnable()
        {
            @Override
            public void run()
            {
                final Map<String, Object> values = eventValuesMap();
                values.put(AFInAppEventParameterName.SUCCESS, true);
                mAppsFlyer.trackEvent(mApplication, AFInAppEventType.TUTORIAL_COMPLETION, values);
            }
        });
    }

    /**
     * Queued like any event, but uses Apollo.getContext() rather than mApplication.
     */
    public static void updateServerUninstallToken(final String token)
    {
        executeTask(new Runnable()
        {
            @Override
            public void run()
            {
                mAppsFlyer.updateServerUninstallToken(Apollo.getContext(), token);
            }
        });
    }
}
