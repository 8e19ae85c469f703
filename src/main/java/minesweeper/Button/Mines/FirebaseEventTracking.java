/*
 * Sends the game's analytics events to Firebase Analytics through one lazily created instance, and
 * sends game starts to YandexManager as well. Most methods fetch that instance through
 * getInstance, build a Bundle and log one event, often reusing the event name as the parameter key
 * and value. Some methods log a second event only at fixed milestone counts, built by appending
 * the count to a prefix. Two pieces of static state live across calls: the last started game tag
 * and a running count of ads viewed.
 */
package minesweeper.Button.Mines;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventTracking {

    public static final String FIREBASE_START_DAILY_GAME = "START_DAILY_GAME";
    public static final String FIREBASE_START_BLOCK_2048 = "START_BLOCK_2048";
    public static final String FIREBASE_START_DROP_NUMBER = "START_DROP_NUMBER";

    public static final String FIREBASE_START_BLOCK_PUZZLE = "START_BLOCK_PUZZLE";
    public static final String FIREBASE_DROP_NUMBER_SESSION_TIME = "DROP_NUMBER_SESSION_TIME";
    public static final String FIREBASE_DROP_NUMBER_VIDEO_COINS_CLICK = "DROP_NUMBER_VIDEO_COINS_CLICK";
    public static final String FIREBASE_DROP_NUMBER_REVIVE_CLICK = "DROP_NUMBER_REVIVE_CLICK";
    public static final String FIREBASE_DROP_NUMBER_INTERSTITIAL = "DROP_NUMBER_INTERSTITIAL";
    public static final String FIREBASE_DROP_NUMBER_HAMMER_ONE_X1_CLICK = "DROP_NUMBER_HAMMER_ONE_X1_CLICK";
    public static final String FIREBASE_DROP_NUMBER_HAMMER_TWO_X1_CLICK = "DROP_NUMBER_HAMMER_TWO_X1_CLICK";
    public static final String FIREBASE_BLOCK_2048_SESSION_TIME = "BLOCK_2048_SESSION_TIME";
    public static final String FIREBASE_BLOCK_2048_REVIVE_CLICK = "FIREBASE_BLOCK_2048_REVIVE_CLICK";
    public static final String FIREBASE_BLOCK_SESSION_TIME = "BLOCK_SESSION_TIME";
    public static final String FIREBASE_BLOCK_REVIVE_CLICK = "FIREBASE_BLOCK_REVIVE_CLICK";
    public static final String FIREBASE_BLOCK_REWARDED = "BLOCK_REWARDED";
    public static final String FIREBASE_BLOCK_INTERSTITIAL = "BLOCK_INTERSTITIAL";
    public static final String FIREBASE_OUR_ADS_CLICK_BLOCKPUZZLE = "OUR_ADS_CLICK_BLOCKPUZZLE";

    public static final String FIREBASE_BLOCK_ROTATE_SESSION_TIME = "BLOCK_ROTATE_SESSION_TIME";
    public static final String FIREBASE_BLOCK_PUZZLE_GAME_END = "BLOCK_PUZZLE_GAME_END";

    /**
     * Holds the same string as FIREBASE_BLOCK_REWARDED, and the next constant matches
     * FIREBASE_BLOCK_INTERSTITIAL, so block and 2048 events using them log under one event name.
     */
    public static final String FIREBASE_BLOCK_2048_REWARDED = "BLOCK_REWARDED";
    public static final String FIREBASE_BLOCK_2048_INTERSTITIAL = "BLOCK_INTERSTITIAL";

    public static final String FIREBASE_BLOCK_COINX2_CLICK = "FIREBASE_BLOCK_COINX2_CLICK";
    public static final String FIREBASE_BLOCK_COINX1_CLICK = "FIREBASE_BLOCK_COINX1_CLICK";

    /**
     * Prefix for the milestone events in trackPuzzleSolved, such as SOLVED10.
     */
    private static final String FIREBASE_COUNT_LEVEL_ID = "SOLVED";
    private static final String RETURN = "RETURN";
    private static final String AD_REVENUE_CUSTOM = "AD_REVENUE_CUSTOM";



    private static final String INTERSTITIAL_AVAILABLE = "INTERSTITIAL_AVAILABLE";
    private static final String INTERSTITIAL_UNAVAILABLE = "INTERSTITIAL_UNAVAILABLE";
    /**
     * Created on the first getInstance call and reused afterwards, so the Context passed to later
     * calls is not used to create it again.
     */
    private static FirebaseAnalytics firebaseInstance;

    /**
     * Empty until trackGameStarted accepts a non-empty tag.
     */
    private static String currentGameTag = "";

    public static FirebaseAnalytics getInstance(Context context) {
        if (firebaseInstance == null) {
            firebaseInstance = FirebaseAnalytics.getInstance(context);
        }
        return firebaseInstance;
    }

    /**
     * Always logs the standard LEVEL_END event with success 1 and the game tag as the level name.
     * It also logs a milestone event when the solved count is 1, 2, 5, 10, 15, 20, 50 or 100; a
     * count of 10 logs an event named SOLVED10. Any other count logs only LEVEL_END.
     */
    public static void trackPuzzleSolved(Context context, String gameTag, long countLevelSolved) {
        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putLong(FirebaseAnalytics.Param.SUCCESS, 1);
            bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, gameTag);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundle);

            if (countLevelSolved == 1 || countLevelSolved == 2 || countLevelSolved == 5 || countLevelSolved == 10 || countLevelSolved == 15 || countLevelSolved == 20 || countLevelSolved == 50 || countLevelSolved == 100) {
                String firebaseEvent = FIREBASE_COUNT_LEVEL_ID + countLevelSolved;
                bundle = new Bundle();
                bundle.putString(firebaseEvent, firebaseEvent);
                firebaseAnalytics.logEvent(firebaseEvent, bundle);
            }
        }
    }

    /**
     * Logs RETURN on every call, plus RETURN2, RETURN4 or RETURN7 when returnCount is exactly 2, 4
     * or 7.
     */
    public static void trackRetention(Context context, long returnCount) {
        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(RETURN, RETURN);
            firebaseAnalytics.logEvent(RETURN, bundle);
            if (returnCount == 2 || returnCount == 4 || returnCount == 7) {
                String firebaseEvent = RETURN + returnCount;
                bundle = new Bundle();
                bundle.putString(firebaseEvent, firebaseEvent);
                firebaseAnalytics.logEvent(firebaseEvent, bundle);
            }
        }
    }

    public static void trackAdCounter(Context context, boolean rewarded) {
        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);
        if (firebaseAnalytics == null)
            return;
        // The counter is read only after the analytics instance exists, so a null instance returns
        // before the counter call is made.
        long adCount = MinesweeperPreferenceManager.countAndGetAdCounter(context, rewarded);
        // Only counts of 30, 60 and 100 give an event, named AD_SHOWN30, AD_SHOWN60 or
        // AD_SHOWN100.
        if (adCount != 30 && adCount != 60 && adCount != 100)
            return;
        String firebaseEvent = "AD_SHOWN" + adCount;
        Bundle bundle = new Bundle();
        bundle.putString(firebaseEvent, firebaseEvent);
        firebaseAnalytics.logEvent(firebaseEvent, bundle);
    }

    /**
     * Takes the analytics instance from the caller instead of getInstance. It logs VIEW_ITEM with
     * INTERSTITIAL_AVAILABLE or INTERSTITIAL_UNAVAILABLE as both the item id and the item name.
     */
    public static void trackInterstitialStart(FirebaseAnalytics firebaseAnalytics, Context context, boolean available) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            String id = available
                    ? FirebaseEventTracking.INTERSTITIAL_AVAILABLE
                    : FirebaseEventTracking.INTERSTITIAL_UNAVAILABLE;
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, 1.0);
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        }
    }

    /**
     * Logs itemId as a standard VIEW_ITEM event with value 1.0 and quantity 1, the same form
     * trackInterstitialStart uses.
     */
    public static void trackItem(Context context, String itemId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemId);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, 1.0);
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }

    public static void trackEvent(Context context, String eventName) {
        // A null context returns before getInstance, so no instance is created from it.
        if (context == null)
            return;
        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(eventName, eventName);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    //Daily Start
    private static final String EVENT_DAILY = "EVENT_DAILY";

    public static void trackDailyStart(Context context) {
        trackItem(context, EVENT_DAILY);
    }

    /**
     * Logs a standard ad_impression event from the MaxAd's network name, format label and revenue,
     * with the value stated in USD. Any exception while the bundle is built, for example from a
     * null maxAd, ends the method with nothing logged.
     */
    public static void trackImpressionData(Context context, MaxAd maxAd, final String adUnitName, String adType) {
        FirebaseAnalytics firebaseAnalytics = getInstance(context);

        if (firebaseAnalytics == null)
            return;
        try {
                Bundle impressionParameters = new Bundle();

                impressionParameters.putString(FirebaseAnalytics.Param.AD_PLATFORM, maxAd.getNetworkName());
                impressionParameters.putString(FirebaseAnalytics.Param.AD_FORMAT, maxAd.getFormat().getLabel());
                impressionParameters.putString("ad_unit_name", adUnitName);
                impressionParameters.putString("ad_source", adType);
                impressionParameters.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                impressionParameters.putDouble(FirebaseAnalytics.Param.VALUE, maxAd.getRevenue());
                firebaseAnalytics.logEvent("ad_impression", impressionParameters);
        } catch (Exception e) {

        }
    }

    public static void trackGameStarted(Context context, String gameTag) {

        // A null or empty tag returns at once, so neither analytics system hears of it and
        // currentGameTag stays unchanged.
        if (gameTag == null || gameTag.length() == 0) return;
        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);
        if(firebaseAnalytics!=null){
            Bundle bundle = new Bundle();
            bundle.putString(gameTag, gameTag);
            firebaseAnalytics.logEvent(gameTag, bundle);
        }
        // This runs even when the Firebase instance is null, and the tag is stored as current
        // after both reports.
        YandexManager.reportEvent("game_started", "gameName", gameTag);
        currentGameTag = gameTag;
    }

    public static String getCurrentGameTag() {
        return currentGameTag;
    }

    public static void trackOurAdsClick(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            String firebaseEvent = FIREBASE_OUR_ADS_CLICK_BLOCKPUZZLE;
            bundle.putString(firebaseEvent, firebaseEvent);
            firebaseAnalytics.logEvent(firebaseEvent, bundle);
        }
    }


    /**
     * Counts calls to trackAdsViewed for the life of the process; it is never reset here.
     */
    private static int adsViewed = 0;

    public static void trackAdsViewed(Context context, boolean show) {

        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);

        // The count goes up before the null check, so calls made with no analytics instance still
        // count.
        adsViewed++;

        // From the third call on, every call logs ads_viewed. The first two calls log nothing.
        if (firebaseAnalytics != null && adsViewed >= 3) {
            Bundle bundle = new Bundle();
            String firebaseEvent = "ads_viewed";
            bundle.putString(firebaseEvent, firebaseEvent);
            firebaseAnalytics.logEvent(firebaseEvent, bundle);
        }
    }

    public static final String Difficult= "difficult";

    public static final String KEY_FIRST_STOP_CUSTOM= "FIRST_STOP_CUSTOM";

    public static final String FIREBASE_ON_RESUME= "ON_RESUME";
}
