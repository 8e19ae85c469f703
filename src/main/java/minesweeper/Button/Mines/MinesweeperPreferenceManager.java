/*
 * Keeps the app's persistent settings and counters in the default SharedPreferences, reached
 * through one lazily cached instance that every static method shares. Each solved puzzle counts
 * down three bonus-game lock counters. A counter that reaches zero is marked with UNLOCK_NOW_FLAG
 * until needShowBonusUnlockDialog consumes it. Other methods throttle and cap an ad-watch counter,
 * count return visits and played minutes, store board types by enum ordinal, and hold dialog and
 * rating flags, reporting some counts to FirebaseEventTracking and YandexManager.
 * setFirstVersionCode has to run before onStop for the first-stop event to be sent.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;

import minesweeper.Button.Mines.structure.Model;

public class MinesweeperPreferenceManager {

    /**
     * Each string is the stored preference key, so renaming one leaves the value saved under the
     * old name unread and restarts it from its default.
     */
    public static final String KEY_MODEL_GAME_BOARD_TYPE = "KEY_MODEL_GAME_BOARD_TYPE";
    public static final String KEY_BOARD_DIALOG_SHOW = "KEY_BOARD_DIALOG_SHOW";
    public static final String KEY_AIM_DIALOG_SHOW = "KEY_AIM_DIALOG_SHOW";
    public static final String KEY_GAME_BOARD_TYPE = "KEY_GAME_BOARD_TYPE";
    public static final String KEY_COUNT_NOTIFY_DAYS = "KEY_COUNT_NOTIFY_DAYS";
    public static final String KEY_COUNT_DAILY = "KEY_COUNT_DAILY";
    public static final String KEY_APP_ASKED_RATE = "KEY_APP_ASKED_RATE";
    /**
     * Amount a rewarded ad adds to the ad-watch counter in countAndGetAdCounter, against 1 for
     * other ads; it is public and non-final, so other code can change it.
     */
    public static int REWARDED_MULTIPLY = 2;
    private static int BONUS_GAMES_TOTAL = 3;
    private static final String KEY_BEEP = "KEY_BEEP";
    private static SharedPreferences sPref;
    public static final String KEY_LOCK_BONUS_GAME1 = "KEY_LOCK_BONUS_GAME1";
    public static final String KEY_LOCK_BONUS_GAME2 = "KEY_LOCK_BONUS_GAME2";
    public static final String KEY_LOCK_BONUS_GAME3 = "KEY_LOCK_BONUS_GAME3";
    public static final String KEY_LAST_WATCH_AD_TIME = "KEY_LAST_WATCH_AD_TIME";
    public static final String KEY_WATCH_AD_COUNT = "KEY_WATCH_AD_COUNT";
    public static final String KEY_NOTIFICATIONS = "notifications";

    private static final String KEY_LAST_VISITED = "KEY_LAST_VISITED";
    private static final String KEY_RETURN_COUNT = "KEY_RETURN_COUNT";
    private static final String KEY_FIRST_VERSION_CODE = "KEY_FIRST_VERSION_CODE";
    private static final String KEY_PUZZLE_SOLVED = "KEY_PUZZLE_SOLVED";
    public static final String KEY_ECPM_SUM = "KEY_ECPM_SUM";
    private static final String KEY_IN_GAME_TIME_NEW = "KEY_IN_GAME_TIME_NEW";
    private static final String KEY_MINUTES_BY_TAG = "KEY_MINUTES_BY_TAG";
    private static final String KEY_REWARDED_COUNT = "KEY_REWARDED_COUNT";
    private static final String KEY_INTERSTITIAL_COUNT = "KEY_INTERSTITIAL_COUNT";
    /**
     * Marks a bonus counter that has just reached zero and whose unlock dialog is still pending;
     * needShowBonusUnlockDialog replaces it with -1.
     */
    public static final int UNLOCK_NOW_FLAG = -999;
    /**
     * firstStart and sendEventFirstStop live only in memory: setFirstVersionCode sets them on the
     * run that first stores a version code, and they stay false on later launches.
     */
    private static boolean firstStart;
    public static boolean DEMO;
    private static boolean sendEventFirstStop;


    /**
     * Only the first call's context is used; once the instance is cached, later contexts are
     * ignored.
     */
    public static SharedPreferences getInstance(final Context context) {
        if (sPref == null) sPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sPref;
    }

    public static boolean isBeepEnable(final Context context) {
        return getInstance(context).getBoolean(KEY_BEEP, true);
    }

    public static boolean isFirstTapField(final Context context) {
        return getInstance(context).getBoolean("firstTapField", true);
    }

    /**
     * Counts down the bonus locks before bumping the solved total, then reports the new total with
     * the label "difficult" plus the difficulty; difficulty 2 gives "difficult2", and a stored
     * total of 7 is reported as 8.
     */
    public static void trackPuzzleSolved(final Context context, int difficulty) {
        checkUnlockBonusGame(context);

        long count = getInstance(context).getLong(KEY_PUZZLE_SOLVED, 0) + 1;
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putLong(KEY_PUZZLE_SOLVED, count);
        e.apply();
        FirebaseEventTracking.trackPuzzleSolved(context, "difficult" + difficulty, count);
    }

    /**
     * Decrements each still-locked bonus counter by one per call. With a remote lock count of 5,
     * game 1 starts at 5, game 2 at 10 and game 3 at 15. On the fifth call game 1 goes from 1 to 0
     * and is stored as UNLOCK_NOW_FLAG, while game 2 now reads 5.
     */
    public static void checkUnlockBonusGame(Context context) {
        long lockValue = RemoteConfig.getRCLockCount();
        SharedPreferences.Editor e = getInstance(context).edit();

        for (int i = 0; i < BONUS_GAMES_TOTAL; i++) {
            String currentKey;
            if (i == 0) currentKey = KEY_LOCK_BONUS_GAME1;
            else if (i == 1) currentKey = KEY_LOCK_BONUS_GAME2;
            else currentKey = KEY_LOCK_BONUS_GAME3;

            // An unset key starts at (i + 1) times the remote lock count, so each later game needs
            // proportionally more solves.
            long value = getInstance(context).getLong(currentKey, (i + 1) * lockValue);
            // Negative values (UNLOCK_NOW_FLAG or -1) are already unlocked and are left untouched.
            if (value < 0) {
                continue;
            }
            value--;
            // If the remote lock count is 0, an unset key starts at 0 and drops straight to -1,
            // unlocking it without passing through UNLOCK_NOW_FLAG.
            if (value == 0) {
                value = UNLOCK_NOW_FLAG;
            }

            e.putLong(currentKey, value);
        }

        e.apply();
    }

    /**
     * Returns true for at most one freshly unlocked game per call, in game order, and rewrites
     * that counter to -1 so the dialog is not shown again for it; a second pending game is
     * reported on the next call.
     */
    public static boolean needShowBonusUnlockDialog(Context context) {
        for (int i = 0; i < BONUS_GAMES_TOTAL; i++) {
            String currentKey;
            if (i == 0) currentKey = KEY_LOCK_BONUS_GAME1;
            else if (i == 1) currentKey = KEY_LOCK_BONUS_GAME2;
            else currentKey = KEY_LOCK_BONUS_GAME3;

            long value = getInstance(context).getLong(currentKey, 0);
            if (value == UNLOCK_NOW_FLAG) {
                SharedPreferences.Editor e = getInstance(context).edit();
                e.putLong(currentKey, -1);
                e.apply();

                return true;
            }
        }
        return false;
    }

    /**
     * A game counts as unlocked when the remote lock count is zero or negative, or when its stored
     * counter is negative. An unset key falls back to the plain lock count, which is positive at
     * this point, so it reads as locked.
     */
    public static boolean isBonusGameUnlocked(Context context, String currentKey) {
        long lockValue = RemoteConfig.getRCLockCount();
        if (lockValue <= 0) return true;
        long value = getInstance(context).getLong(currentKey, lockValue);

        if (value < 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the stored counter as text, using the same 1x, 2x or 3x default as
     * checkUnlockBonusGame for an unset key. With a lock count of 5, an unset game 3 gives "15";
     * once the game is unlocked, the text is negative.
     */
    public static String getBonusGameCount(Context context, String currentKey) {
        long mult = 1;
        long lockValue = RemoteConfig.getRCLockCount();
        if (currentKey == KEY_LOCK_BONUS_GAME1) mult = 1;
        else if (currentKey == KEY_LOCK_BONUS_GAME2) mult = 2;
        else mult = 3;

        long value = getInstance(context).getLong(currentKey, mult * lockValue);
        return Long.toString(value);
    }

    /**
     * Counts a return when more than a day (86,400,000 ms) has passed since the stored visit time.
     * The stored time only moves on a counted return, on the first call, or when the clock reads
     * earlier than it, so visits within the day do not push the window forward.
     */
    public static void trackRetention(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastVisitedTime = getInstance(context).getLong(KEY_LAST_VISITED, currentTime);
        long delay = currentTime - lastVisitedTime;

        if (delay > 60 * 60 * 1000 * 24) {
            long returnCount = getInstance(context).getLong(KEY_RETURN_COUNT, 0) + 1;
            FirebaseEventTracking.trackRetention(context, returnCount);
            SharedPreferences.Editor e = getInstance(context).edit();
            e.putLong(KEY_LAST_VISITED, currentTime);
            e.putLong(KEY_RETURN_COUNT, returnCount);
            e.apply();
        } else if (currentTime == lastVisitedTime || lastVisitedTime > currentTime) {
            SharedPreferences.Editor e = getInstance(context).edit();
            e.putLong(KEY_LAST_VISITED, currentTime);
            e.apply();
        }
    }

    public static int getCountNotifyDays(final Context context) {
        return getInstance(context).getInt(KEY_COUNT_NOTIFY_DAYS, 0);
    }

    public static void setCountNotifyDays(final Context context, int count) {
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putInt(KEY_COUNT_NOTIFY_DAYS, count);
        e.apply();
    }

    public static int getCountDaily(final Context context) {
        return getInstance(context).getInt(KEY_COUNT_DAILY, 0);
    }

    public static void setCountDaily(final Context context, int count) {
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putInt(KEY_COUNT_DAILY, count);
        e.apply();
    }

    /**
     * Always stores the current time as the last watch, even when it then rejects the watch. Calls
     * made less than 60,000 ms apart therefore keep failing until a full minute passes with no
     * call. With nothing stored, the old time is 0 and the first call passes.
     */
    private static boolean getIsValidAdwatchByTime(Context context) {
        long newTime = System.currentTimeMillis();
        long oldTime = getInstance(context).getLong(KEY_LAST_WATCH_AD_TIME, 0);
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putLong(KEY_LAST_WATCH_AD_TIME, newTime);
        e.apply();

        if ((newTime - oldTime) < 1000 * 60) return false;
        return true;
    }

    /**
     * Returns the new counter value, or -1 when the watch is rejected by time, in which case the
     * counter is left unchanged.
     */
    public static long countAndGetAdCounter(Context context, boolean rewarded) {
        long oldValue = getInstance(context).getLong(KEY_WATCH_AD_COUNT, 0);
        if (!getIsValidAdwatchByTime(context)) return -1;
        long newvalue = rewarded ? REWARDED_MULTIPLY : 1;
        newvalue = oldValue + newvalue;

        // Crossing 30, 60 or 100 clamps the counter to that value: old 29 plus a rewarded 2 gives
        // 31, stored as 30. Old 30 plus 2 is kept as 32, because the check needs the old value
        // below the threshold.
        if (newvalue > 30 && oldValue < 30) {
            newvalue = 30;
        }
        if (newvalue > 60 && oldValue < 60) {
            newvalue = 60;
        }
        if (newvalue > 100 && oldValue < 100) {
            newvalue = 100;
        }

        SharedPreferences.Editor e = getInstance(context).edit();
        e.putLong(KEY_WATCH_AD_COUNT, newvalue);
        e.apply();
        return newvalue;
    }

    /**
     * The board type is stored as its ordinal, defaulting to the first constant. Reordering the
     * enum changes what saved values mean, and an index outside values() throws
     * ArrayIndexOutOfBoundsException.
     */
    public static MinesweeperModel.BoardType getGameBoardType(final Context context) {
        int type = getInstance(context).getInt(KEY_GAME_BOARD_TYPE, 0);
        return MinesweeperModel.BoardType.values()[type];
    }

    public static void setGameBoardType(final Context context, MinesweeperModel.BoardType type) {
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putInt(KEY_GAME_BOARD_TYPE, type.ordinal());
        e.apply();
    }

    /**
     * Same ordinal scheme as getGameBoardType, but for Model.BoardType under its own key, so the
     * two board types are saved independently.
     */
    public static Model.BoardType getModelGameBoardType(final Context context) {
        int type = getInstance(context).getInt(KEY_MODEL_GAME_BOARD_TYPE, 0);
        return Model.BoardType.values()[type];
    }

    public static void setModelGameBoardType(final Context context, Model.BoardType type) {
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putInt(KEY_MODEL_GAME_BOARD_TYPE, type.ordinal());
        e.apply();
    }

    public static boolean isBoardDialogShow(final Context context) {
        return getInstance(context).getBoolean(KEY_BOARD_DIALOG_SHOW, true);
    }

    public static void setBoardDialogShow(final Context context, boolean show) {
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putBoolean(KEY_BOARD_DIALOG_SHOW, show);
        e.apply();
    }

    public static boolean isNotificationsEnabled(final Context context) {
        return getInstance(context).getBoolean(KEY_NOTIFICATIONS, true);
    }

    public static boolean isAimDialogShow(final Context context) {
        return getInstance(context).getBoolean(KEY_AIM_DIALOG_SHOW, true);
    }

    public static void setAimDialogShow(final Context context, boolean show) {
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putBoolean(KEY_AIM_DIALOG_SHOW, show);
        e.apply();
    }

    /**
     * Writes the flag only once; after that the call does nothing.
     */
    public static void appAskRate(final Context context) {
        if (!isAppAskRateBefore(context)) {
            SharedPreferences.Editor e = getInstance(context).edit();
            e.putBoolean(KEY_APP_ASKED_RATE, true);
            e.apply();
        }
    }

    public static boolean isAppAskRateBefore(final Context context) {
        return getInstance(context).getBoolean(KEY_APP_ASKED_RATE, false);
    }

    /**
     * Returns a fixed style whatever is stored, so setThemeFromPreferences always applies this
     * theme.
     */
    public static int getThemeId(final Context context) {


        return R.style.Theme_Default;
    }


    public static int getPaletterIndex(final Activity activity) {

        return 0;
    }


    public static int getPrimaryColor(final Context context) {

        return context.getResources().getColor(R.color.cardGrey);
    }

    public static Drawable getBackgroundDrawable(final Context context) {

        return new ColorDrawable(context.getResources().getColor(R.color.startBackground));
    }


    public static int getBlockPuzzleTextColor(final Activity activity) {


        return activity.getResources().getColor(R.color.dropPuzzleTextColor);
    }


    public static void setThemeFromPreferences(final Context context) {
        context.setTheme(getThemeId(context));
    }

    /**
     * Resolves a theme attribute, following references, and returns the resolved raw data, which
     * for a colour attribute is the ARGB colour.
     */
    public static int getThemeColor(Context context, int id) {
        TypedValue typedvalueattr = new TypedValue();
        context.getTheme().resolveAttribute(id, typedvalueattr, true);
        return typedvalueattr.data;
    }

    public static int getPrimaryColorForBonusGames(Context context) {

        return getThemeColor(context, R.attr.colorPrimary);
    }


    /**
     * Sends the first-stop event once, and only in a process where setFirstVersionCode found no
     * stored version code; the flag is then cleared so later stops send nothing.
     */
    public static void onStop(Context context) {
        if (sendEventFirstStop) {
            FirebaseEventTracking.trackEvent(context, "FIRST_STOP_CUSTOM");
            sendEventFirstStop = false;
        }
    }

    /**
     * Zero means no code is stored yet, which is a first launch; after the write, this check fails
     * on every later launch.
     */
    public static void setFirstVersionCode(Context context) {
        final int firstVersionCode = getInstance(context).getInt(KEY_FIRST_VERSION_CODE, 0);
        if (firstVersionCode == 0) {
            SharedPreferences.Editor e = getInstance(context).edit();
            e.putInt(KEY_FIRST_VERSION_CODE, 143);
            e.apply();
            sendEventFirstStop = true;
            firstStart = true;
        }
    }

    public static boolean isFirstStart() {
        return firstStart;
    }

    /**
     * Each call adds one minute to the overall total and to a separate total kept per game tag
     * under KEY_MINUTES_BY_TAG plus the tag. YandexManager receives the values from before the
     * increment: a stored 4 is reported as 4 and saved as 5.
     */
    public static void trackInGameTimeNew(Context context) {
        long minutes = getInstance(context).getLong(KEY_IN_GAME_TIME_NEW, 0);
        Log.d("MyLogs", "minutes = oldTime=" + minutes);

        long minutesNyTag = getInstance(context).getLong(KEY_MINUTES_BY_TAG + FirebaseEventTracking.getCurrentGameTag(), 0);

        long newTime = 1 + minutes;

        YandexManager.reportPlaytime(minutes);
        long newTimeTag = 1 + minutesNyTag;
        YandexManager.reportPlaytime(minutesNyTag, FirebaseEventTracking.getCurrentGameTag());

        Log.d("MyLogs", "minutes = newTime=" + newTime);
        Log.d("MyLogs", "minutesNyTag = " + FirebaseEventTracking.getCurrentGameTag() + " newTimeTag=" + newTimeTag);

        SharedPreferences.Editor e = getInstance(context).edit();
        e.putLong(KEY_IN_GAME_TIME_NEW, newTime);
        e.putLong(KEY_MINUTES_BY_TAG + FirebaseEventTracking.getCurrentGameTag(), newTimeTag);
        e.apply();
    }

    public static long getCurrentPlayTime(Context context) {
        return getInstance(context).getLong(KEY_IN_GAME_TIME_NEW, 0);
    }

    /**
     * Interstitial and rewarded counts are plain read-increment-write counters that start from 0.
     */
    public static void trackInterstitialCount(Context context) {
        long value = getInstance(context).getLong(KEY_INTERSTITIAL_COUNT, 0);
        value++;
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putLong(KEY_INTERSTITIAL_COUNT, value);
        e.apply();
    }

    public static void trackRewardedCount(Context context) {
        long value = getInstance(context).getLong(KEY_REWARDED_COUNT, 0);
        value++;
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putLong(KEY_REWARDED_COUNT, value);
        e.apply();
    }

    public static long getInterstitialCount(Context context) {
        return getInstance(context).getLong(KEY_INTERSTITIAL_COUNT, 0);
    }

    public static long getRewardedCount(Context context) {
        return getInstance(context).getLong(KEY_REWARDED_COUNT, 0);
    }

    /**
     * Replaces the stored value rather than adding to it.
     */
    public static void setEcpmSum(Context context, float newValue) {
        SharedPreferences.Editor e = getInstance(context).edit();
        e.putFloat(KEY_ECPM_SUM, newValue);
        e.apply();
    }

    public static float getEcpmSum(Context context) {
        return getInstance(context).getFloat(KEY_ECPM_SUM, 0);
    }

}
