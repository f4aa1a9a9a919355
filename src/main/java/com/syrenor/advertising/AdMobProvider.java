/*
 * Connects the AdMob SDK to the shared ProviderBase contract, serving interstitial ads as mode 0
 * and rewarded ads as mode 1, each keyed by placement (ad unit) id. cache() sets a per-placement
 * loading flag and posts an SDK load to the UI thread. The load callbacks store the ad in a
 * wrapper that can expire and flip the ready flag. show() takes the stored ad out of its map,
 * records it as the ad on screen and wires full-screen callbacks. Those callbacks track click and
 * completion flags, and the close callback reports the outcome and releases the on-screen slot.
 * Every map is guarded by synchronizing on the map itself.
 */
package com.syrenor.advertising;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobProvider extends ProviderBase {
    public AdMobProvider() {
    }

    /**
     * Per-placement loading and ready flags for rewarded ads. Each flag is replaced with a fresh
     * AtomicBoolean on every write and read under the map's lock. A TreeMap with natural ordering
     * throws on a null key, so placement ids must be non-null.
     */
    private final Map<String, AtomicBoolean> _loadingMap = new TreeMap<>();
    private final Map<String, AtomicBoolean> _readyMap = new TreeMap<>();

    /**
     * Interstitial counterparts of the two flag maps above, kept apart so both formats can load
     * and show on the same placement id independently.
     */
    private final Map<String, AtomicBoolean> _interstitialLoadingMap = new TreeMap<>();
    private final Map<String, AtomicBoolean> _interstitialReadyMap = new TreeMap<>();

    /**
     * Loaded ads per placement. The value is set to null once the ad is handed to show() or a load
     * or show error occurs, so a present key does not mean an ad is available.
     */
    private final Map<String, RewardedVideoAdInfo> _videoAds = new TreeMap<>();
    private final Map<String, InterstitialAdInfo> _interstitialAds = new TreeMap<>();

    /**
     * Click flags are reset when a show starts, set by the SDK click callback, and passed along
     * when the ad closes.
     */
    private final AtomicBoolean _wasClick = new AtomicBoolean(false);
    private final AtomicBoolean _wasInterstitialClick = new AtomicBoolean(false);

    /**
     * Completion flags are set when a reward is earned (rewarded) or a paid event fires
     * (interstitial). The close handlers read them to choose which result to report.
     */
    private final AtomicBoolean _wasCompleted = new AtomicBoolean(false);
    private final AtomicBoolean _wasInterstitialCompleted = new AtomicBoolean(false);

    /**
     * Non-null while an ad of that format is on screen. show() refuses a second ad until the close
     * or error handler clears it.
     */
    private RewardedAd _shownAd = null;
    private InterstitialAd _shownInterstitialAd = null;

    /**
     * Lifetime of a loaded ad in seconds, counted from when it finishes loading. The default 1200
     * is 20 minutes. Zero disables expiry.
     */
    private long _videoReloadTime = 1200;

    @Override
    public String getName() {
        return "AdMob";
    }

    @Override
    public String getVersion() {
        return BuildConfig.GooglePlayServicesVersion;
    }

    @Override
    public int getCacheMode() {
        return 0;
    }

    @Override
    public boolean isModeAvailable(int mode) {
        // Only interstitial (0) and rewarded (1) are supported. Every other mode makes isReady and
        // cache return false.
        return (mode == 0 || mode == 1);
    }

    @Override
    public void doCreate(Activity activity, Map<String, String> params) {
        logInfo("");
        // The parameter is given in minutes. For example, "5" becomes 60 * 5 = 300 seconds. When
        // it is absent or empty, the 1200-second default is kept.
        String videoReloadTime = params.get("videoReloadTime");
        if (videoReloadTime != null && !videoReloadTime.isEmpty()) {
            try {
                _videoReloadTime = 60 * Long.parseLong(videoReloadTime);
            } catch (NumberFormatException e) {
                assertInfo(" wrong videoReloadTime format!");
                // A non-numeric value turns expiry off entirely, because setExpirationTime ignores
                // a zero lifetime.
                _videoReloadTime = 0;
            }
        }
        // State 3 is reported when appId or userId is missing. When both are present, state 2 is
        // set before SDK setup and 1 after it. State 1 is reported even if initialize throws,
        // since the exception is only logged.
        int initializationState = 3;
        String appId = params.get("appId");
        String userId = params.get("userId");
        if (appId != null && userId != null) {
            setInitializationState(2);
            try {
                MobileAds.setRequestConfiguration(
                        new  RequestConfiguration.Builder().setTestDeviceIds(
                                Arrays.asList("YOUR_TEST_DEVICE_ID")).build());
                MobileAds.initialize(activity);
            } catch (Exception e) {
                logInfo("MobileAds.initialize error: " + e.toString());
            }
            initializationState = 1;
        } else {
            logInfo("not found setup setttings");
        }
        setInitializationState(initializationState);
    }

    @Override
    public void doDestroy(Activity activity) {

    }

    @Override
    public void doResume(Activity activity) {

    }

    @Override
    public void doPause(Activity activity) {

    }

    @Override
    public void doStart(Activity activity) {

    }

    @Override
    public void doStop(Activity activity) {

    }

    @Override
    public boolean isReady(int mode, String placementId) {
        // Nothing reports ready before initialization, for an unsupported mode, or while the base
        // class says an ad is already showing.
        if (!(isInitialized() && isModeAvailable(mode)) || isShowing()) {
            return false;
        }
        // Readiness needs three things: no load in flight, a stored ad that has not expired, and
        // the ready flag set by the load callback.
        if (mode == 0) {
            boolean isLoading = isInterstitialLoading(placementId);
            if (isLoading) {
                return false;
            }
            boolean result = false;
            synchronized (_interstitialAds) {
                // getInterstitialAd may null out an expired ad inside its wrapper, so an ad that
                // expired since loading makes this return false.
                InterstitialAd interstitialAd = getInterstitialAd(placementId);
                result = interstitialAd != null && isInterstitialReady(placementId);
            }
            return result;
        }
        boolean isLoading = isLoading(placementId);
        if (isLoading) {
            return false;
        }
        boolean result = false;
        synchronized (_videoAds) {
            RewardedAd videoAd = getVideoAd(placementId);
            result = videoAd != null && isReady(placementId);
        }
        return result;
    }

    @Override
    public boolean cache(int mode, String placementId) {
        Activity activity = getActivity();
        // The interstitial branch; the rewarded branch below mirrors it with the rewarded maps and
        // callbacks.
        if (mode == 0) {
            boolean isLoading = isInterstitialLoading(placementId);
            if (isLoading) {
                return false;
            }
            InterstitialAd ad = null;
            synchronized (_interstitialAds) {
                ad = getInterstitialAd(placementId);
            }
            // Only an empty slot is loaded. A stored unexpired ad blocks a new request. An expired
            // one reads as null here, so it gets replaced.
            if (!(isInitialized() && isModeAvailable(mode)) || isReady(mode, placementId) || activity == null || ad != null) {
                return false;
            }
            // The flags are set before posting to the UI thread, so a second cache() call made
            // before the load runs already sees loading and returns false.
            setInterstitialLoading(placementId, true);
            setInterstitialReady(placementId, false);
            AdMobProvider provider = this;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(activity, placementId, adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    synchronized (_interstitialAds) {
                                        // The ad is stored before onAdLoadedInterstitialAd runs,
                                        // because that handler looks the wrapper up to start its
                                        // expiry clock.
                                        _interstitialAds.put(placementId, new InterstitialAdInfo(interstitialAd));
                                    }
                                    provider.onAdLoadedInterstitialAd(placementId);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    provider.onErrorInterstitialAd(placementId, loadAdError.getCode());
                                }
                            }
                        );
                    } catch (Exception e) {
                        logInfo(placementId, e.toString());
                        // A synchronous exception from the load call is reported as a load failure
                        // with code 0, which clears the loading flag so caching can be retried.
                        provider.onErrorInterstitialAd(placementId, 0);
                    }
                }
            });
        } else { // mode == 1
            boolean isLoading = isLoading(placementId);
            if (isLoading) {
                return false;
            }
            RewardedAd ad = null;
            synchronized (_videoAds) {
                ad = getVideoAd(placementId);
            }
            // Same guards as the interstitial branch, using the rewarded flags and map.
            if (!(isInitialized() && isModeAvailable(mode)) || isReady(mode, placementId) || activity == null || ad != null) {
                return false;
            }
            setLoading(placementId, true);
            setReady(placementId, false);
            AdMobProvider provider = this;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        RewardedAd.load(activity, placementId, adRequest,
                            new RewardedAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedAd rewardedAd) {
                                    synchronized (_videoAds) {
                                        _videoAds.put(placementId, new RewardedVideoAdInfo(rewardedAd));
                                    }
                                    provider.onAdLoaded(placementId);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    provider.onError(placementId, loadAdError.getCode());
                                }
                            }
                        );
                    } catch (Exception e) {
                        logInfo(placementId, e.toString());
                        provider.onError(placementId, 0);
                    }
                }
            });
        }
        // True only means a load was started; success or failure arrives later through
        // callOnLoadSuccess or callOnLoadFailed.
        return true;
    }

    @Override
    public boolean show(int mode, String placementId) {
        Activity activityContext = getActivity();
        if (mode == 0) {
            boolean success = false;
            InterstitialAd playAd;
            boolean shownAccess = false;
            synchronized (_interstitialAds) {
                playAd = getInterstitialAd(placementId);
                shownAccess = _shownInterstitialAd != null;
            }
            // Showing is refused if another interstitial is still on screen, even for a different
            // placement, because _shownInterstitialAd is shared across placements.
            success = isReady(mode, placementId) && (playAd != null) && !shownAccess;
            if (!success) {
                return false;
            }

            _wasInterstitialClick.set(false);
            _wasInterstitialCompleted.set(false);

            synchronized (_interstitialAds) {
                // The ad moves from the per-placement map into the on-screen slot, so the
                // placement reads as empty and can be cached again while this ad plays.
                _shownInterstitialAd = playAd;
                _interstitialAds.put(placementId, null);
            }
            setInterstitialReady(placementId, false);

            AdMobProvider provider = this;
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // playAd is captured before posting, so the map entry cleared above does not
                    // affect the runnable.
                    if (playAd != null) {
                        playAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                provider.onLoggingImpressionInterstitial(placementId);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                provider.onErrorInterstitialAd(placementId, adError.getCode());
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                provider.onInterstitialClosed(placementId);
                            }

                            @Override
                            public void onAdClicked() {
                                provider.onAdClickedInterstitial(placementId);
                            }

                            @Override
                            public void onAdImpression() {

                            }
                        });
                        // For interstitials the paid event is what marks completion, which later
                        // leads onInterstitialClosed to report the completed outcome.
                        playAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                provider.onInterstitialCompleted();
                            }
                        });
                        // Callbacks are attached before show() so that no full-screen event is
                        // missed.
                        playAd.show(activityContext);
                    }
                }
            });
        } else { // mode == 1
            boolean success = false;
            RewardedAd playAd;
            boolean shownAccess = false;
            synchronized (_videoAds) {
                playAd = getVideoAd(placementId);
                shownAccess = _shownAd != null;
            }
            // Same one-at-a-time rule as the interstitial branch, enforced through _shownAd.
            success = isReady(mode, placementId) && (playAd != null) && !shownAccess;
            if (!success) {
                return false;
            }

            _wasClick.set(false);
            _wasCompleted.set(false);

            synchronized (_videoAds) {
                _shownAd = playAd;
                _videoAds.put(placementId, null);
            }
            setReady(placementId, false);

            AdMobProvider provider = this;
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playAd != null) {
                        playAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                provider.onLoggingImpression(placementId);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                provider.onError(placementId, adError.getCode());
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                provider.onRewardedVideoClosed(placementId);
                            }

                            @Override
                            public void onAdClicked() {
                                provider.onAdClicked(placementId);
                            }

                            @Override
                            public void onAdImpression() {

                            }
                        });
                        // The reward listener marks the video completed, and onRewardedVideoClosed
                        // later reads that flag.
                        playAd.show(activityContext, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                provider.onRewardedVideoCompleted();
                            }
                        });
                    }
                }
            });
        }
        // True means the show was posted to the UI thread, not that the ad actually appeared. A
        // later failure arrives through onError.
        return true;
    }

    @Override
    public boolean doBackPressed(Activity activity) {
        return false;
    }

    /**
     * Turns an SDK error code into log and report text. For example, a no-fill load failure yields
     * "No fill", and a code outside the four handled ones, such as 9, yields "Unknown error: 9".
     */
    private static String getErrorDescription(int error) {
        switch (error) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            return "Internal error"; // Something happened internally; for instance, an invalid response was received from the ad server.
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            return "Invalid ad request"; // The ad request was invalid; for instance, the ad unit ID was incorrect.
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            return "Network error"; // The ad request was unsuccessful due to network connectivity.
        case AdRequest.ERROR_CODE_NO_FILL:
            return "No fill"; // The ad request was successful, but no ad was returned due to lack of ad inventory.
        }
        return "Unknown error: " + Integer.toString(error);
    }

    /**
     * Returns null when the placement has no entry, its value was cleared, or the wrapper found
     * the ad expired.
     */
    private InterstitialAd getInterstitialAd(String adUnitId) {
        synchronized (_interstitialAds) {
            InterstitialAdInfo adInfo = _interstitialAds.get(adUnitId);
            return adInfo == null ? null : adInfo.getVideoAd();
        }
    }

    private RewardedAd getVideoAd(String adUnitId) {
        synchronized (_videoAds) {
            RewardedVideoAdInfo adInfo = _videoAds.get(adUnitId);
            return adInfo == null ? null : adInfo.getVideoAd();
        }
    }

    /**
     * Placements never flagged read as not loading; the rest of the flag readers follow the same
     * rule for their own map.
     */
    private Boolean isInterstitialLoading(String adUnitId) {
        synchronized (_interstitialLoadingMap) {
            AtomicBoolean loadingFlag = _interstitialLoadingMap.get(adUnitId);
            return loadingFlag == null ? false : loadingFlag.get();
        }
    }

    private Boolean isInterstitialReady(String adUnitId) {
        synchronized (_interstitialReadyMap) {
            AtomicBoolean readyFlag = _interstitialReadyMap.get(adUnitId);
            return readyFlag == null ? false : readyFlag.get();
        }
    }

    private Boolean isLoading(String adUnitId) {
        synchronized (_loadingMap) {
            AtomicBoolean loadingFlag = _loadingMap.get(adUnitId);
            return loadingFlag == null ? false : loadingFlag.get();
        }
    }

    private Boolean isReady(String adUnitId) {
        synchronized (_readyMap) {
            AtomicBoolean readyFlag = _readyMap.get(adUnitId);
            return readyFlag == null ? false : readyFlag.get();
        }
    }

    /**
     * Prefixes each message with the provider name, the calling method's name and the placement
     * id.
     */
    private void logInfo(String adUnitId, String message) {
        callOnLog("[" + getName() + "] " + getMethodName() + " location " + adUnitId + " " + message);
    }

    private void onAdClicked(String adUnitId) {
        logInfo(adUnitId, "");
        _wasClick.set(true);
    }

    private void onAdClickedInterstitial(String adUnitId) {
        logInfo(adUnitId, "");
        _wasInterstitialClick.set(true);
    }

    /**
     * Runs on load success: starts the expiry clock, sets ready before clearing loading, then
     * reports success for mode 1.
     */
    private void onAdLoaded(String adUnitId) {
        logInfo(adUnitId, "");
        synchronized (_videoAds) {
            RewardedVideoAdInfo adInfo = _videoAds.get(adUnitId);
            if (adInfo != null) {
                adInfo.setExpirationTime(_videoReloadTime);
            } else {
                // Reached only if the stored entry was cleared between the callback's put and this
                // lookup. Ready is still set, but isReady will stay false because no ad is stored.
                assertInfo("No ad for location: " + adUnitId);
            }
        }
        setReady(adUnitId, true);
        setLoading(adUnitId, false);
        callOnLoadSuccess(1, adUnitId, "");
    }

    private void onAdLoadedInterstitialAd(String adUnitId) {
        logInfo(adUnitId, "");
        synchronized (_interstitialAds) {
            InterstitialAdInfo adInfo = _interstitialAds.get(adUnitId);
            if (adInfo != null) {
                adInfo.setExpirationTime(_videoReloadTime);
            } else {
                assertInfo("No ad for interstitial location: " + adUnitId);
            }
        }
        setInterstitialReady(adUnitId, true);
        setInterstitialLoading(adUnitId, false);
        callOnLoadSuccess(0, adUnitId, "");
    }

    /**
     * Shared by load failures and show failures. It empties the placement and clears _shownAd, so
     * a failed show no longer blocks later shows, and it always reports a load failure for mode 1.
     */
    private void onError(String adUnitId, int error) {
        String error_str = getErrorDescription(error);
        logInfo(adUnitId, error_str);
        synchronized (_videoAds) {
            _videoAds.put(adUnitId, null);
            _shownAd = null;
        }
        setReady(adUnitId, false);
        setLoading(adUnitId, false);
        callOnLoadFailed(1, adUnitId, error_str);
    }

    /**
     * Interstitial version of onError: clears the placement, the on-screen slot and both flags,
     * then reports a mode 0 failure.
     */
    private void onErrorInterstitialAd(String adUnitId, int error) {
        String error_str = getErrorDescription(error);
        logInfo(adUnitId, error_str);
        synchronized (_interstitialAds) {
            _interstitialAds.put(adUnitId, null);
            _shownInterstitialAd = null;
        }
        setInterstitialReady(adUnitId, false);
        setInterstitialLoading(adUnitId, false);
        callOnLoadFailed(0, adUnitId, error_str);
    }

    /**
     * Reports the outcome when the interstitial is dismissed. Without a recorded paid event it
     * calls callOnShowFinishDone with 1; otherwise it calls callOnShowDone with 2. The click flag
     * is passed in both cases.
     */
    private void onInterstitialClosed(String adUnitId) {
        logInfo("");
        if (!_wasInterstitialCompleted.get()) {
            callOnShowFinishDone(1, "", _wasInterstitialClick.get());
        } else {
            callOnShowDone(2, "", _wasInterstitialClick.get());
        }
        // The flags are reset before the on-screen slot is released, so the next show starts
        // clean.
        _wasInterstitialCompleted.set(false);
        _wasInterstitialClick.set(false);

        setInterstitialReady(adUnitId, false);
        synchronized (_interstitialAds) {
            _shownInterstitialAd = null;
        }
    }

    /**
     * May run before the close callback, so callOnShowFinish(2) is reported first and the closed
     * handler then sees the flag set.
     */
    private void onInterstitialCompleted() {
        logInfo("");
        callOnShowFinish(2);
        _wasInterstitialCompleted.set(true);
    }

    /**
     * Both impression handlers report the start of the show through the same base call, regardless
     * of format.
     */
    private void onLoggingImpression(String adUnitId) {
        logInfo("");
        callOnShowStart();
    }

    private void onLoggingImpressionInterstitial(String adUnitId) {
        logInfo("");
        callOnShowStart();
    }

    /**
     * Rewarded counterpart of onInterstitialClosed. A video closed before a reward was earned
     * takes the finish-done path with 1.
     */
    private void onRewardedVideoClosed(String adUnitId) {
        logInfo("");
        if (!_wasCompleted.get()) {
            callOnShowFinishDone(1, "", _wasClick.get());
        } else {
            callOnShowDone(2, "", _wasClick.get());
        }
        _wasCompleted.set(false);
        _wasClick.set(false);

        setReady(adUnitId, false);
        synchronized (_videoAds) {
            _shownAd = null;
        }
    }

    /**
     * Called from the reward listener; sets the completion flag that onRewardedVideoClosed reads.
     */
    private void onRewardedVideoCompleted() {
        logInfo("");
        callOnShowFinish(2);
        _wasCompleted.set(true);
    }

    /**
     * Each write replaces the map entry with a new AtomicBoolean instead of mutating the old one,
     * so all consistency comes from the map lock. The other three setters follow the same pattern.
     */
    private void setInterstitialLoading(String adUnitId, Boolean value) {
        synchronized (_interstitialLoadingMap) {
            _interstitialLoadingMap.put(adUnitId, new AtomicBoolean(value));
        }
    }

    private void setInterstitialReady(String adUnitId, Boolean value) {
        synchronized (_interstitialReadyMap) {
            _interstitialReadyMap.put(adUnitId, new AtomicBoolean(value));
        }
    }

    private void setLoading(String adUnitId, Boolean value) {
        synchronized (_loadingMap) {
            _loadingMap.put(adUnitId, new AtomicBoolean(value));
        }
    }

    private void setReady(String adUnitId, Boolean value) {
        synchronized (_readyMap) {
            _readyMap.put(adUnitId, new AtomicBoolean(value));
        }
    }

    /**
     * Wraps a loaded rewarded ad with an optional absolute expiry in seconds since boot. An expiry
     * of 0 means the ad never expires.
     */
    static class RewardedVideoAdInfo {
        private RewardedAd _videoAd = null;
        private long _expirationTime = 0L;

        public RewardedVideoAdInfo(RewardedAd videoAd) {
            _videoAd = videoAd;
            _expirationTime = 0L;
        }

        /**
         * Whole seconds from elapsedRealtime, a boot-relative clock unaffected by wall-clock
         * changes. For example, 1,234,567 ms gives 1234.
         */
        private static long getCurrentTime() {
            return SystemClock.elapsedRealtime() / 1000;
        }

        /**
         * Once the deadline has passed, the reference is dropped for good, so every later
         * getVideoAd call returns null too.
         */
        private void checkExpired() {
            if (_videoAd != null && _expirationTime != 0L && getCurrentTime() > _expirationTime) {
                _videoAd = null;
            }
        }

        public RewardedAd getVideoAd() {
            checkExpired();
            return _videoAd;
        }

        /**
         * Sets the deadline relative to now. For example, at 1000 s with a 300 s lifetime it
         * becomes 1300, so the ad is still returned at 1300 s and dropped from 1301 s onward. A
         * zero lifetime or missing ad leaves expiry off.
         */
        public void setExpirationTime(long expiredAt) {
            if (_videoAd != null && expiredAt != 0L) {
                _expirationTime = getCurrentTime() + expiredAt;
            }
        }
    }

    /**
     * Interstitial twin of RewardedVideoAdInfo, with the same rules for expiry in seconds, a zero
     * deadline meaning no expiry, and permanent clearing once expired.
     */
    static class InterstitialAdInfo {
        private InterstitialAd _interstitialAd = null;
        private long _expirationTime = 0L;

        public InterstitialAdInfo(InterstitialAd videoAd) {
            _interstitialAd = videoAd;
            _expirationTime = 0L;
        }

        private static long getCurrentTime() {
            return SystemClock.elapsedRealtime() / 1000;
        }

        private void checkExpired() {
            if (_interstitialAd != null && _expirationTime != 0L && getCurrentTime() > _expirationTime) {
                _interstitialAd = null;
            }
        }

        public InterstitialAd getVideoAd() {
            checkExpired();
            return _interstitialAd;
        }

        public void setExpirationTime(long expiredAt) {
            if (_interstitialAd != null && expiredAt != 0L) {
                _expirationTime = getCurrentTime() + expiredAt;
            }
        }
    }
}
