/*
 * Clears the app's static state by reflection so that each Robolectric test starts as a fresh
 * launch: each listed singleton field is set to null, several once-per-session flags go back to
 * false, and the cell size returns to its default. Tests call resetApp from their @Before, and one
 * also calls it between stopping a screen and reopening it.
 */
package minesweeper.Button.Mines;

import java.lang.reflect.Field;

/** Robolectric keeps the app's static state between tests: each test starts from a fresh app. */
public final class TestSupport {
    /**
     * Pairs of fully qualified class name and static field name; a class or field that cannot be
     * found fails the test inside set.
     */
    private static final String[][] SINGLETONS = {
            {"minesweeper.Button.Mines.MinesweeperPreferenceManager", "sPref"},
            {"minesweeper.Button.Mines.AdManagerMax", "instance"},
            {"minesweeper.Button.Mines.subscription.MyBillingClient", "instance"},
            {"minesweeper.Button.Mines.RemoteConfig", "mFirebaseRemoteConfig"},
            {"minesweeper.Button.Mines.structure.Model", "instance"},
            {"minesweeper.Button.Mines.structure.Statistics", "instance"},
            {"minesweeper.Button.Mines.MinesweeperModel", "instance"},
            {"minesweeper.Button.Mines.block2048.Model2048", "instance"},
            {"minesweeper.Button.Mines.dropnumber.ModelDn", "instance"},
            {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"},
            {"com.applovin.sdk.AppLovinSdk", "instance"},
    };

    private TestSupport() {
    }

    public static void resetApp() {
        for (String[] s : SINGLETONS) set(s[0], s[1], null);
        set("minesweeper.Button.Mines.structure.MinesweeperPlay", "statisticsLoaded", false);
        set("minesweeper.Button.Mines.AdManagerMax", "showInterstitialOnResume", false);
        set("minesweeper.Button.Mines.BoardViewActivity", "isAppRunning", false);
        set("minesweeper.Button.Mines.structure.PlayActivity", "isAppRunning", false);
        set("minesweeper.Button.Mines.DayStreak.DayStreakPreference", "streakJustBeenShown", false);
        set("minesweeper.Button.Mines.structure.PlayActivity", "askRateThisSession", false);
        // The used cell size is copied from the default, so it must be assigned after it.
        mCompatible.defaultCellSize = 33.4f;
        mCompatible.usedCellSize = mCompatible.defaultCellSize;
    }

    /**
     * Sets a static field, hence the null target object; setAccessible allows private fields. Any
     * reflective failure, such as a missing class or field, becomes an AssertionError that fails
     * the test.
     */
    public static void set(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
