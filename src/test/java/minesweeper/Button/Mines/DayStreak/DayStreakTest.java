/*
 * Tests the day streak kept by DayStreakPreference and the two screens that show it. Days are
 * simulated by rewriting the stored last-win day one or two steps back in the default shared
 * preferences. The first test checks that a day counts once, that a missed day breaks the streak,
 * and that the broken-streak screen offers a restore through SubscriptionActivity. The restore
 * applies only when a subscription is stored as that screen is left. The second test checks that a
 * win screen makes the game screen open the streak screen on its next resume, exactly once.
 */
package minesweeper.Button.Mines.DayStreak;

import static minesweeper.Button.Mines.DayStreak.DayStreakPreference.checkIsStreakFailedToday;
import static minesweeper.Button.Mines.DayStreak.DayStreakPreference.checkIsStreakNeedNotifyToday;
import static minesweeper.Button.Mines.DayStreak.DayStreakPreference.getStreakCount;
import static minesweeper.Button.Mines.DayStreak.DayStreakPreference.setSolvedToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.BoardViewActivity;
import minesweeper.Button.Mines.TestSupport;
import minesweeper.Button.Mines.gles.WinActivityGLES;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.subscription.MyBillingConstants;
import minesweeper.Button.Mines.subscription.SubscriptionActivity;

/** The day streak: kept by wins on consecutive days, shown after a win, restored after a purchase. */
@RunWith(RobolectricTestRunner.class)
public class DayStreakTest {
    /**
     * The key under which the streak stores the last win as a day number; the test moves it back
     * by whole days.
     */
    private static final String LAST_DAY = "KEY_STREAK_LAST_DAY";
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void streakGrowsDayByDayBreaksAfterAGapAndIsRestoredOnlyAfterAPurchase() {
        assertEquals(0, getStreakCount(app));
        // The first win of the day returns true; a second one the same day returns false and adds
        // nothing.
        assertTrue(setSolvedToday(app));
        assertFalse("one step a day", setSolvedToday(app));
        assertFalse(checkIsStreakNeedNotifyToday(app));
        // The day number just stored for today, used as the base for the shifts below.
        long today = prefs.getLong(LAST_DAY, 0);

        prefs.edit().putLong(LAST_DAY, today - 1).commit();
        assertTrue("won yesterday, not yet today", checkIsStreakNeedNotifyToday(app));
        // Last win yesterday plus a win today: the count grows from 1 to 2.
        assertTrue(setSolvedToday(app));
        assertEquals(2, getStreakCount(app));

        // Two days back means yesterday was missed: the streak reads as failed, the count as 0 and
        // no reminder is due.
        prefs.edit().putLong(LAST_DAY, today - 2).commit();
        assertTrue("yesterday was missed", checkIsStreakFailedToday(app));
        assertEquals(0, getStreakCount(app));
        assertFalse(checkIsStreakNeedNotifyToday(app));

        DayStreakActivity screen = Robolectric.buildActivity(DayStreakActivity.class).setup().get();
        // The broken-streak text uses the plural for the lost count of 2.
        assertEquals(app.getResources().getQuantityString(R.plurals.streakBroken, 2, 2), text(screen, R.id.streakText));
        View restore = screen.findViewById(R.id.restoreStreakButton);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        Intent offer = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), offer.getComponent().getClassName());
        // The subscription screen is opened with the extra that asks it to restore the streak
        // after a purchase.
        assertTrue(offer.getBooleanExtra("KEY_RESTORE_STREAK_AFTER_PURCHASE", false));

        // Leaving with no subscription stored keeps the streak broken.
        Robolectric.buildActivity(SubscriptionActivity.class, offer).setup().get().onExitClick(null);
        assertTrue("no purchase, no restore", checkIsStreakFailedToday(app));

        prefs.edit().putString(MyBillingConstants.KEY_SUBSCRIPTION, MyBillingConstants.LIFE_TIME).commit();
        SubscriptionActivity paid = Robolectric.buildActivity(SubscriptionActivity.class, offer).setup().get();
        // Leaving a fresh subscription screen for the same offer, this time with a lifetime
        // subscription stored, brings the count of 2 back and leaves today's win still due.
        paid.findViewById(R.id.exitButton).performClick();
        assertFalse(checkIsStreakFailedToday(app));
        assertEquals(2, getStreakCount(app));
        assertTrue("today's win still to come", checkIsStreakNeedNotifyToday(app));
        assertTrue(setSolvedToday(app));
        // Today's win then takes the restored streak from 2 to 3.
        assertEquals(3, getStreakCount(app));
    }

    @Test
    public void streakScreenShowsOnceOnTheGameScreenAfterTheDaysFirstWin() {
        BoardViewActivity home = Robolectric.buildActivity(BoardViewActivity.class).setup().get();
        home.onNewGameClick(null);
        ActivityController<PlayActivity> game = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The loop below pops every intent the game has started so far, so the read after the
        // resume sees only what the resume starts.
        PlayActivity play = game.get();
        while (shadowOf(play).getNextStartedActivity() != null) continue;

        // the win screen as MinesweeperPlay.doWin starts it flags the streak screen
        Intent win = new Intent(play, WinActivityGLES.class).putExtra("TimerMS", 5000L).putExtra("difficult", 1)
                .putExtra("kolichestvoMin", 10).putExtra("fieldsOpend", 71);
        // The win screen is finished right after setup; creating it is enough to flag the streak
        // screen.
        Robolectric.buildActivity(WinActivityGLES.class, win).setup().get().finish();
        // The streak screen is started on the game screen's next resume.
        game.pause().resume();
        Intent next = shadowOf(play).getNextStartedActivity();
        assertEquals(DayStreakActivity.class.getName(), next.getComponent().getClassName());

        DayStreakActivity screen = Robolectric.buildActivity(DayStreakActivity.class, next).setup().get();
        // After the first win the count is 1, the singular days text is used and the restore
        // button is gone.
        assertEquals("1", text(screen, R.id.streakCount));
        assertEquals(app.getResources().getQuantityString(R.plurals.streakDays, 1, 1), text(screen, R.id.streakText));
        assertEquals(View.GONE, screen.findViewById(R.id.restoreStreakButton).getVisibility());
        screen.onCloseStreakClick(null);
        assertTrue(screen.isFinishing());

        // A second resume starts nothing, so the streak screen appears once per flagged win.
        game.pause().resume();
        assertNull(shadowOf(play).getNextStartedActivity());
    }
}
