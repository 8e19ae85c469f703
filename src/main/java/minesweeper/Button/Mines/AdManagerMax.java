/*
 * Keeps a single ad manager, created by the first getInstance call, that initializes the AppLovin
 * SDK and then loads one interstitial and one rewarded ad with the latest activity passed in.
 * Screens call showInterstitial or showRewarded with callbacks. The ad listeners later take each
 * callback, clear its slot, run it, and reload the ad once it is hidden. Failed loads retry after
 * the remote start delay through the shared main-thread handler, and checkSubscription destroys or
 * loads the ads when the billing status changes. Screens call onResume, onPause and onDestroy to
 * schedule or cancel the interstitial asked for with setShowInterstitialOnResume.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import minesweeper.Button.Mines.subscription.MyBillingConstants;

/**
 * One AppLovin MAX interstitial and one rewarded ad for the whole app. A subscriber sees no ads: the
 * rewards are given at once. Interstitials keep rc_time_between_interstitial apart; the one asked for
 * with setShowInterstitialOnResume comes rc_interstitial_start_delay after the start screen's next onResume.
 */
public class AdManagerMax {
    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Created on first use. getInstance also swaps in the newest activity, which is used for any
     * ad objects built later and for toasts.
     */
    private static AdManagerMax instance;
    /**
     * Static so a request can be made before the manager exists. showOnResume clears it when it
     * fires, so one request gives at most one on-resume interstitial.
     */
    private static boolean showInterstitialOnResume = false;
    /**
     * A main-looper handler shared by delayed reloads, the on-resume interstitial and a
     * subscriber's immediate rewards, so all of them run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Activity activity;
    /**
     * The application context is fixed at construction, unlike activity. It is used for the SDK,
     * billing and tracking calls.
     */
    private final Context context;
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    /**
     * The elapsedRealtime of the last shown interstitial. 0 means none has been shown yet, so the
     * first one skips the spacing check.
     */
    private long lastInterstitialTime = 0;
    /**
     * These are the callbacks of the ad being shown. Each listener reads its own callback, clears
     * it and then runs it, so a callback runs at most once even if a close is reported again.
     */
    private Runnable onInterstitialClosed;
    private Runnable onRewardedClosed;
    private Runnable onReward;

    private final Runnable showOnResume = new Runnable() {
        @Override
        public void run() {
            showInterstitialOnResume = false;
            showInterstitial(null, "on_resume");
        }
    };

    private AdManagerMax(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // Ads can only load after initialization. loadAds checks isInitialized, so calls before
        // this callback do nothing, and this callback makes the first load.
        AppLovinSdk.getInstance(context).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                loadAds();
            }
        });
    }

    public static AdManagerMax getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdManagerMax(activity);
        }
        // The newest activity replaces the held one on every call, even when the instance already
        // exists.
        instance.activity = activity;
        return instance;
    }

    public static void setShowInterstitialOnResume(boolean show) {
        showInterstitialOnResume = show;
    }

    /** Loads the ads a little later, once the screen asking for them is up. */
    public static void tryToLoadAfterDelay() {
        // Each call posts a separate runnable that nothing here cancels. When it fires, it does
        // nothing if no instance exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (instance != null) instance.loadAds();
            }
        }, RemoteConfig.getRCInterstitialStartDelay());
    }

    /** Billing changed the subscription: a subscriber's ads are dropped, others are loaded. */
    public static void checkSubscription() {
        if (instance == null) return;
        if (instance.isSubscribed()) {
            instance.destroyAds();
        } else {
            instance.loadAds();
        }
    }

    private boolean isSubscribed() {
        return MyBillingConstants.isSubscriptionEnabled(context);
    }

    private void loadAds() {
        // Subscribers get no ads. Before SDK initialization nothing is created; the initialization
        // callback calls this again.
        if (isSubscribed() || !AppLovinSdk.getInstance(context).isInitialized()) return;
        // The ad objects are created once, with the activity current at that moment, and reused
        // for every later load until destroyAds clears them.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(INTERSTITIAL_AD_UNIT_ID, activity);
            interstitialAd.setListener(interstitialListener);
            interstitialAd.setRevenueListener(revenueListener);
        }
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT_ID, activity);
            rewardedAd.setListener(rewardedListener);
            rewardedAd.setRevenueListener(revenueListener);
        }
        // isReady keeps an ad that is already loaded and waiting from being loaded again.
        if (!interstitialAd.isReady()) interstitialAd.loadAd();
        if (!rewardedAd.isReady()) rewardedAd.loadAd();
    }

    private void destroyAds() {
        if (interstitialAd != null) interstitialAd.destroy();
        if (rewardedAd != null) rewardedAd.destroy();
        // Nulling the fields lets a later loadAds, after the subscription ends, create fresh ad
        // objects.
        interstitialAd = null;
        rewardedAd = null;
    }

    public void onResume() {
        // Removing first keeps at most one show pending, even when onResume runs twice in a row.
        handler.removeCallbacks(showOnResume);
        // Only a BoardViewActivity schedules the show. On other screens the request stays set for
        // a later resume.
        if (showInterstitialOnResume && activity instanceof BoardViewActivity) {
            handler.postDelayed(showOnResume, RemoteConfig.getRCInterstitialStartDelay());
        }
    }

    public void onPause() {
        handler.removeCallbacks(showOnResume);
    }

    public void onDestroy() {
        handler.removeCallbacks(showOnResume);
    }

    /**
     * Returns true when an interstitial is shown; onClosed (may be null) runs when it is closed.
     */
    public boolean showInterstitial(Runnable onClosed, String placement) {
        if (isSubscribed()) return false;
        // The spacing from remote config is compared in elapsedRealtime units. Example: with a
        // spacing of 60000 and the last ad shown at 100000, a call at 130000 returns false and a
        // call at 160000 goes on.
        long now = SystemClock.elapsedRealtime();
        if (lastInterstitialTime != 0 && now - lastInterstitialTime < RemoteConfig.getRCTimeBetweenInterstitial())
            return false;
        boolean ready = interstitialAd != null && interstitialAd.isReady();
        // The start is tracked with the ready flag before the outcome is known, so attempts made
        // with no loaded ad are counted too.
        FirebaseEventTracking.trackInterstitialStart(FirebaseEventTracking.getInstance(context), context, ready);
        if (!ready) {
            // When no ad is ready, a load is triggered and onClosed is not run, so a caller that
            // gets false must continue on its own.
            loadAds();
            return false;
        }
        // The spacing time and the callback are recorded only when an ad is actually shown.
        lastInterstitialTime = now;
        onInterstitialClosed = onClosed;
        interstitialAd.showAd(placement);
        return true;
    }

    /**
     * onReward runs once the user has earned the reward, onClosed (may be null) when the ad is closed.
     */
    public boolean showRewarded(Runnable onClosed, Runnable onReward, String placement) {
        if (isSubscribed()) {
            // Subscribers get the reward and the close callback posted rather than run inline, so
            // both run after this method returns, reward first.
            if (onReward != null) handler.post(onReward);
            if (onClosed != null) handler.post(onClosed);
            return true;
        }
        if (rewardedAd == null || !rewardedAd.isReady()) {
            loadAds();
            // The toast appears only when remote config turns the internet check on. False is
            // returned either way, so the caller gives no reward.
            if (RemoteConfig.getCheckInternetOnRewarded() && activity != null) {
                Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        this.onRewardedClosed = onClosed;
        // These are stored for the listener: onUserRewarded runs onReward and onAdHidden runs
        // onClosed.
        this.onReward = onReward;
        rewardedAd.showAd(placement);
        return true;
    }

    /** True when showRewarded would show a rewarded ad now, or (subscriber) give the reward at once. */
    public boolean isRewardedReady() {
        return isSubscribed() || (rewardedAd != null && rewardedAd.isReady());
    }

    public void showAppLovinConsentFlow() {
        // An activity is needed to host the consent screen; errors from the flow are only logged.
        if (activity == null) return;
        AppLovinSdk.getInstance(context).getCmpService().showCmpForExistingUser(activity, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(AppLovinCmpError error) {
                if (error != null) {
                    Log.d("MyLogs", "consent flow: " + error.getMessage());
                }
            }
        });
    }

    private final MaxAdListener interstitialListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            MinesweeperPreferenceManager.trackInterstitialCount(context);
            FirebaseEventTracking.trackAdCounter(context, false);
            FirebaseEventTracking.trackAdsViewed(context, true);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Reloads at once so the next show has an ad. The field is cleared before the callback
            // runs, so a callback that shows another interstitial keeps the new callback it
            // stores.
            loadAds();
            Runnable closed = onInterstitialClosed;
            onInterstitialClosed = null;
            if (closed != null) closed.run();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Log.d("MyLogs", "interstitial load failed: " + error.getMessage());
            // Retries through the shared delayed reload, which also reloads the rewarded ad if
            // that one is not ready.
            tryToLoadAfterDelay();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A failed show is treated like a close: the ad reloads and the caller's onClosed
            // still runs, so the game does not wait on an ad that never appeared.
            onAdHidden(ad);
        }
    };

    private final MaxRewardedAdListener rewardedListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // Cleared before running so the reward is given at most once per show.
            Runnable r = onReward;
            onReward = null;
            if (r != null) r.run();
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            MinesweeperPreferenceManager.trackRewardedCount(context);
            FirebaseEventTracking.trackAdCounter(context, true);
            FirebaseEventTracking.trackAdsViewed(context, true);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Clearing onReward here drops a reward that is reported after the close, and keeps an
            // old reward from firing for a later ad.
            onReward = null;
            loadAds();
            Runnable closed = onRewardedClosed;
            onRewardedClosed = null;
            if (closed != null) closed.run();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Log.d("MyLogs", "rewarded load failed: " + error.getMessage());
            tryToLoadAfterDelay();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // As with the interstitial, a display failure counts as a close: onReward is cleared
            // without running and onClosed runs.
            onAdHidden(ad);
        }
    };

    private final MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Both ad kinds share this listener. The tracker that needs an activity is skipped
            // when none is held.
            String placement = ad.getPlacement();
            FirebaseEventTracking.trackImpressionData(context, ad, ad.getAdUnitId(), ad.getFormat().getLabel());
            if (activity != null) {
                YandexManager.trackImpressionData(ad, activity, placement, ad.getAdUnitId());
            }
        }
    };
}
