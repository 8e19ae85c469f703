package minesweeper.Button.Mines.DayStreak;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.TimeZone;

import minesweeper.Button.Mines.RemoteConfig;

/**
 * The day streak: the number of days in a row with at least one won game. Days are local
 * calendar days. A missed day breaks the streak; the broken count is kept, so repairStreak can
 * bring it back (after a purchase on the subscription screen).
 */
public class DayStreakPreference {
    private static final String KEY_STREAK_LAST_DAY = "KEY_STREAK_LAST_DAY";
    private static final String KEY_STREAK_COUNT = "KEY_STREAK_COUNT";
    private static final String KEY_STREAK_BROKEN_COUNT = "KEY_STREAK_BROKEN_COUNT";
    private static final String KEY_STREAK_BROKEN_DAY = "KEY_STREAK_BROKEN_DAY";
    private static final String KEY_NEED_TO_SHOW_STREAK_ACTIVITY = "KEY_NEED_TO_SHOW_STREAK_ACTIVITY";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Set while the streak screen shows; read once by the game screen's next resume.
     */
    private static boolean streakJustBeenShown;

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Days since 1970-01-01 in the local time zone.
     */
    private static long getToday() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / DAY_MS;
    }

    /**
     * A streak whose last won day is before yesterday is broken: its count moves to the broken
     * count, marked with the day the break was found.
     */
    private static void checkStreakBroken(Context context) {
        SharedPreferences sp = getPreferences(context);
        int count = sp.getInt(KEY_STREAK_COUNT, 0);
        long lastDay = sp.getLong(KEY_STREAK_LAST_DAY, 0);
        long today = getToday();
        if (count > 0 && lastDay < today - 1) {
            SharedPreferences.Editor e = sp.edit();
            e.putInt(KEY_STREAK_BROKEN_COUNT, count);
            e.putLong(KEY_STREAK_BROKEN_DAY, today);
            e.putInt(KEY_STREAK_COUNT, 0);
            e.apply();
        }
    }

    /**
     * True on the day a broken streak was found, until it is repaired.
     */
    public static boolean checkIsStreakFailedToday(Context context) {
        if (!RemoteConfig.getRcDailyStreak()) return false;
        checkStreakBroken(context);
        SharedPreferences sp = getPreferences(context);
        return sp.getInt(KEY_STREAK_BROKEN_COUNT, 0) > 0 && sp.getLong(KEY_STREAK_BROKEN_DAY, 0) == getToday();
    }

    /**
     * Marks today as won. Returns true only for the first win of the day, which starts the streak
     * or adds today to it.
     */
    public static boolean setSolvedToday(Context context) {
        if (!RemoteConfig.getRcDailyStreak()) return false;
        checkStreakBroken(context);
        SharedPreferences sp = getPreferences(context);
        long today = getToday();
        if (sp.getLong(KEY_STREAK_LAST_DAY, 0) == today) {
            return false;
        }
        SharedPreferences.Editor e = sp.edit();
        e.putInt(KEY_STREAK_COUNT, sp.getInt(KEY_STREAK_COUNT, 0) + 1);
        e.putLong(KEY_STREAK_LAST_DAY, today);
        e.apply();
        return true;
    }

    /**
     * A running streak still waiting for today's win.
     */
    public static boolean checkIsStreakNeedNotifyToday(Context context) {
        if (!RemoteConfig.getRcDailyStreak()) return false;
        return getStreakCount(context) > 0 && getPreferences(context).getLong(KEY_STREAK_LAST_DAY, 0) != getToday();
    }

    public static int getStreakCount(Context context) {
        checkStreakBroken(context);
        return getPreferences(context).getInt(KEY_STREAK_COUNT, 0);
    }

    /**
     * The count of the last broken streak, 0 when there is none to repair.
     */
    public static int getBrokenStreakCount(Context context) {
        checkStreakBroken(context);
        return getPreferences(context).getInt(KEY_STREAK_BROKEN_COUNT, 0);
    }

    /**
     * Joins the broken streak with the days won since the break. Without a win today the streak
     * continues from yesterday, so today's win still adds to it.
     */
    public static void repairStreak(Context context) {
        checkStreakBroken(context);
        SharedPreferences sp = getPreferences(context);
        int brokenCount = sp.getInt(KEY_STREAK_BROKEN_COUNT, 0);
        if (brokenCount <= 0) return;
        long today = getToday();
        SharedPreferences.Editor e = sp.edit();
        e.putInt(KEY_STREAK_COUNT, brokenCount + sp.getInt(KEY_STREAK_COUNT, 0));
        if (sp.getLong(KEY_STREAK_LAST_DAY, 0) != today) {
            e.putLong(KEY_STREAK_LAST_DAY, today - 1);
        }
        e.putInt(KEY_STREAK_BROKEN_COUNT, 0);
        e.putLong(KEY_STREAK_BROKEN_DAY, 0);
        e.apply();
    }

    public static boolean getNeedToShowStreakActivity(Context context) {
        return getPreferences(context).getBoolean(KEY_NEED_TO_SHOW_STREAK_ACTIVITY, false);
    }

    public static void setNeedToShowStreakActivity(Context context, boolean value) {
        SharedPreferences.Editor e = getPreferences(context).edit();
        e.putBoolean(KEY_NEED_TO_SHOW_STREAK_ACTIVITY, value);
        e.apply();
    }

    /**
     * One-shot: returns whether the streak screen was shown since the last call.
     */
    public static boolean getStreakJustBeenShown() {
        boolean shown = streakJustBeenShown;
        streakJustBeenShown = false;
        return shown;
    }

    static void setStreakJustBeenShown(boolean shown) {
        streakJustBeenShown = shown;
    }
}
