/*
 * Plays real minesweeper games in PlayActivity through synthetic touches: a win, then a loss, then
 * a faster win. It then opens StatisticsActivity from the win screen and checks the figures on the
 * tab of the difficulty played and on an empty tab. The helpers share the play field and the Model
 * singleton. draw() lays out the cell rects that tap() aims at, closed() scans the Model for an
 * unopened, unflagged cell of the wanted kind, and win() opens the centre, lets the clock run,
 * then opens every safe cell. started() keeps only the last started intent.
 */
package minesweeper.Button.Mines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.gles.WinActivityGLES;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;

/** The statistics screen after games lost and won in PlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {
    /**
     * Game screen of the running test; tap and draw read the board from it.
     */
    private PlayActivity play;

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    private void tap(Model.Cell cell) {
        View board = play.findViewById(R.id.minesweeper_board);
        Rect r = cell.getRect();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap at the cell's centre; idling then
        // runs what the tap posted.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawing the board lays out its cells for touches. */
    private void draw() {
        shadowOf(Looper.getMainLooper()).idle();
        View board = play.findViewById(R.id.minesweeper_board);
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Model.Cell centre() {
        Model m = Model.getInstance();
        // Centre cell by row and column halves: a 9x9 field gives cell (4,4).
        return m.getFieldCell(m.getFieldHeight() / 2, m.getFieldWidth() / 2);
    }

    /**
     * Row-major scan; returns null once no such cell is left, which ends the loop in win().
     */
    private static Model.Cell closed(boolean mine) {
        Model m = Model.getInstance();
        for (int y = 0; y < m.getFieldHeight(); y++)
            for (int x = 0; x < m.getFieldWidth(); x++) {
                Model.Cell c = m.getFieldCell(y, x);
                if (!c.isOpened() && !c.isFlagged() && c.isMine() == mine) return c;
            }
        return null;
    }

    /** The last activity `from` started, which must be of class `cls`. */
    private static Intent started(Activity from, Class<?> cls) {
        Intent last = null;
        // Drains every started intent and keeps the last; if none was started, last stays null and
        // getComponent throws.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
            last = i;
        assertEquals(cls.getName(), last.getComponent().getClassName());
        return last;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertShown(Activity a, String... values) {
        int[] ids = {R.id.startedGamesNumber, R.id.gamesWonNumber, R.id.winRateNumber, R.id.bestTimeNumber,
                R.id.averageTimeNumber, R.id.currentWinningSeriesNumber, R.id.bestSeriesNumber};
        for (int i = 0; i < ids.length; i++) assertEquals(values[i], text(a, ids[i]));
    }

    private static boolean bold(Activity a, int id) {
        Typeface t = ((TextView) a.findViewById(id)).getTypeface();
        // Only a typeface whose style is exactly BOLD counts; a null typeface counts as not bold.
        return t != null && t.getStyle() == Typeface.BOLD;
    }

    /** Plays the board to a win that takes `seconds` and opens the win screen that the game starts. */
    private WinActivityGLES win(int seconds) {
        draw();
        tap(centre());
        // Advances the main looper's clock, so the game timer counts the given seconds before the
        // board is finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // closed is called again after each tap, because one opened cell can open its neighbours
        // too.
        for (Model.Cell c = closed(false); c != null; c = closed(false)) tap(c);
        assertTrue(Model.getInstance().isGameWin());
        return Robolectric.buildActivity(WinActivityGLES.class, started(play, WinActivityGLES.class)).setup().get();
    }

    @Test
    public void gamesWonAndLostInPlayActivityShowOnTheirDifficultyTab() {
        BoardViewActivity home = Robolectric.buildActivity(BoardViewActivity.class).setup().get();
        home.onNewGameClick(null);
        play = Robolectric.buildActivity(PlayActivity.class, started(home, PlayActivity.class)).setup().get();
        // Robolectric leaves the window GONE, which keeps the game's Chronometer from ticking
        play.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        win(3).finish();
        // The first game's time; it is multiplied by 1000 for getTimeStr below, so it counts
        // seconds.
        long first = Model.getInstance().getTime();

        play.findViewById(R.id.buttonBegin).performClick();
        draw();
        tap(centre());
        tap(closed(true));
        assertTrue(Model.getInstance().isGameOver());

        play.findViewById(R.id.buttonBegin).performClick();
        WinActivityGLES win = win(1);
        long second = Model.getInstance().getTime();
        // The first win waited 3 s and the second 1 s, so the first time must be longer and both
        // must be positive.
        assertTrue(first > second && second > 0);

        win.findViewById(R.id.statisticsButton).performClick();
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class,
                started(win, StatisticsActivity.class)).setup().get();
        int[] tabs = {R.id.tab1Text, R.id.tab2Text, R.id.tab3Text};
        int d = Model.getInstance().getDifficulty();
        assertTrue(bold(stats, tabs[d - 1]));
        // Expected: 3 started, 2 won, 67% for 2 of 3 (66.7 rounded), best time the second game,
        // the average of both wins in ms (3 s and 1 s give 2 s), and a current and best series of
        // 1, since the loss cut the first series.
        assertShown(stats, "3", "2", "67%", PlayActivity.getTimeStr(second * 1000),
                PlayActivity.getTimeStr((first + second) * 1000 / 2), "1", "1");

        // tabs[d % 3] is always a different tab: d = 1 gives tab 2, d = 3 gives tab 1.
        int other = tabs[d % 3];
        stats.findViewById(other).performClick();
        assertTrue(bold(stats, other));
        assertFalse(bold(stats, tabs[d - 1]));
        assertShown(stats, "0", "0", "0%", "-", "-", "0", "0");

        stats.onNewGameClick(null);
        Intent again = started(stats, PlayActivity.class);
        // A new game started from the statistics screen must carry exactly these two flags and no
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, again.getFlags());
    }
}
