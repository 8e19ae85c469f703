/*
 * Tests the daily challenge flow against the real screens under Robolectric: the calendar
 * activity, the play screen it starts, the prizes screen, and the database rows and saved-game
 * text behind them. A shared calendar controller is set up before each test; tests pause and
 * resume it while a play screen is built and driven by synthetic touches, then read the day's row
 * back from the database. Day ids are built by dailyId and must match what the screen puts in its
 * start intent. Helpers that wait on the calendar's background marking poll the main looper with a
 * bounded loop.
 */
package minesweeper.Button.Mines.dailychallenge;

import static minesweeper.Button.Mines.dailychallenge.DailyChallengeCalendarActivity.EXTRA_DAILY_CHALLENGE_GAME;
import static minesweeper.Button.Mines.dailychallenge.DailyChallengeCalendarActivity.EXTRA_DAILY_CHALLENGE_GAME_ID;
import static minesweeper.Button.Mines.db.SudokuGame.GAME_STATE_COMPLETED;
import static minesweeper.Button.Mines.db.SudokuGame.GAME_STATE_NOT_STARTED;
import static minesweeper.Button.Mines.db.SudokuGame.GAME_STATE_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.CustomCalendar.CalendarDay;
import minesweeper.Button.Mines.CustomCalendar.MyCalendar;
import minesweeper.Button.Mines.TestSupport;
import minesweeper.Button.Mines.db.SQLiteSharedPreferences;
import minesweeper.Button.Mines.db.SudokuDatabase;
import minesweeper.Button.Mines.db.SudokuGame;
import minesweeper.Button.Mines.gles.WinActivityGLES;
import minesweeper.Button.Mines.structure.BoardView;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;

/** The daily challenge calendar as the start screen opens it, its daily games and the prizes screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyChallengeCalendarActivityTest {
    /**
     * Kept across the test so the calendar can be paused while a game runs and resumed afterwards,
     * which makes it refresh its label and marks.
     */
    private ActivityController<DailyChallengeCalendarActivity> controller;
    private DailyChallengeCalendarActivity calendar;

    @Before
    public void setUp() {
        // The reset runs before the calendar is built, so the screen is created against the reset
        // state rather than one left by an earlier test.
        TestSupport.resetApp();
        controller = Robolectric.buildActivity(DailyChallengeCalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyChallengeCalendarActivity.class)).setup();
        calendar = controller.get();
        // Runs work the setup posted to the main looper so the screen is settled before any
        // assertion.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calendar marks days on a background task: wait (bounded) until its result is on screen. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a 5 ms sleep plus a looper drain, so a wait lasts at least about
        // 5 seconds before the assertion below fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Calendar.MONTH is zero-based, so 5 January 2024 gives "2024" + "00" + "05", the id 20240005
     * used in the database test below.
     */
    private static long dailyId(Calendar c) {
        return Long.parseLong(String.format(Locale.US, "%d%02d%02d",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
    }

    private String playLabel() {
        return ((TextView) calendar.findViewById(R.id.dailyChallengeCalendarPlayButton)).getText().toString();
    }

    private Intent clickPlay() {
        // Clearing pending started intents first means the returned intent comes from this click;
        // null means the click started no activity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        calendar.findViewById(R.id.dailyChallengeCalendarPlayButton).performClick();
        idle();
        return shadowOf(calendar).getNextStartedActivity();
    }

    private MyCalendar calendarView() {
        return calendar.findViewById(R.id.dailyChallengeCalendar);
    }

    /** Pixels of exactly this colour in the drawn calendar (the day marks are plain dots). */
    private int pixels(int color) {
        // Counts exact matches only, so blended edge pixels never count; callers compare the total
        // with zero rather than with a size.
        MyCalendar v = calendarView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    private static SudokuGame row(long id) {
        // Each read opens and closes its own database handle; the result is null when the id has
        // no row of that type, as the database test shows.
        SudokuDatabase db = new SudokuDatabase(RuntimeEnvironment.getApplication());
        SudokuGame g = db.getMinesweeperGame(id, SudokuGame.GameType.DAILY);
        db.close();
        return g;
    }

    /** A day's row as a won game writes it. */
    private static SudokuGame won(long id) {
        // Only the GameWin flag is written; the row's state is derived from this data when it is
        // stored, which the tests read back as GAME_STATE_COMPLETED.
        SQLiteSharedPreferences p = new SQLiteSharedPreferences();
        p.edit().putBoolean("GameWin", true).apply();
        SudokuGame g = new SudokuGame();
        g.setId(id);
        g.setGameType(SudokuGame.GameType.DAILY);
        g.setData(SQLiteSharedPreferences.getDBString(p));
        return g;
    }

    private static ActivityController<PlayActivity> play(Intent intent) {
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        idle();
        BoardView v = c.get().findViewById(R.id.minesweeper_board);
        // Drawing the board once into a bitmap of its own size runs its draw path before the test
        // taps any cell.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        return c;
    }

    /** A touch moving from x0 to x1 (a tap when they are equal). */
    private static void touch(View v, float x0, float x1, float y) {
        // All three events share down time t; the move comes 20 ms later at the midpoint and the
        // up at 40 ms. A swipe from 100 to 900 px passes through 500.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y, 0));
        idle();
    }

    private static void tap(BoardView board, Model.Cell cell) {
        Rect r = cell.getRect();
        // A tap is a touch whose start and end are both the cell centre.
        touch(board, r.centerX(), r.centerX(), r.centerY());
    }

    private static List<Model.Cell> cells() {
        Model m = Model.getInstance();
        List<Model.Cell> all = new ArrayList<>();
        // getFieldCell takes the row first, so the list runs row by row across the field.
        for (int y = 0; y < m.getFieldHeight(); y++)
            for (int x = 0; x < m.getFieldWidth(); x++) all.add(m.getFieldCell(y, x));
        return all;
    }

    private static Model.Cell closedSafe() {
        // Null once every safe cell is opened or flagged, which ends the win loop below.
        return cells().stream().filter(c -> !c.isOpened() && !c.isFlagged() && !c.isMine()).findFirst().orElse(null);
    }

    private static long opened() {
        return cells().stream().filter(Model.Cell::isOpened).count();
    }

    @Test
    public void todaysGameIsPlayedPausedContinuedWonAndRestarted() throws Exception {
        long today = dailyId(Calendar.getInstance());
        assertEquals("Play", playLabel());
        assertEquals(0, pixels(Color.RED));

        Intent start = clickPlay();
        assertEquals(PlayActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(today, start.getLongExtra(EXTRA_DAILY_CHALLENGE_GAME_ID, 0));
        assertTrue(start.getBooleanExtra(EXTRA_DAILY_CHALLENGE_GAME, false));

        // a game left after one tap is saved to the day's row: the calendar shows Continue and a red dot
        controller.pause();
        ActivityController<PlayActivity> game = play(start);
        Model m = Model.getInstance();
        BoardView board = game.get().findViewById(R.id.minesweeper_board);
        // The first tap goes to the cell in the middle of the field.
        tap(board, m.getFieldCell(m.getFieldHeight() / 2, m.getFieldWidth() / 2));
        // Kept to check that Continue restores the same number of opened cells.
        long openedBefore = opened();
        game.pause().stop().destroy();
        assertEquals(GAME_STATE_PLAYING, row(today).getState());
        controller.resume();
        assertEquals("Continue", playLabel());
        // The day marks are drawn after a background task, so the red dot is awaited rather than
        // checked at once.
        await(() -> pixels(Color.RED) > 0);

        // Continue restores that board from the row; opening every safe cell wins and closes the game
        Intent cont = clickPlay();
        assertEquals(today, cont.getLongExtra(EXTRA_DAILY_CHALLENGE_GAME_ID, 0));
        controller.pause();
        // Resetting before Continue means the restored board can come only from the day's saved
        // row.
        TestSupport.resetApp();
        game = play(cont);
        assertEquals(openedBefore, opened());
        board = game.get().findViewById(R.id.minesweeper_board);
        // Each tap may open more than one cell, so the next closed safe cell is looked up again
        // after every tap.
        for (Model.Cell c = closedSafe(); c != null; c = closedSafe()) tap(board, c);
        assertEquals(WinActivityGLES.class.getName(), shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        assertEquals(GAME_STATE_COMPLETED, row(today).getState());

        // today shows as solved (green dot, no red) and Play asks to restart; Yes starts it again cleared
        controller.resume();
        assertEquals("Restart", playLabel());
        await(() -> pixels(Color.GREEN) > 0);
        assertEquals(0, pixels(Color.RED));
        // On a solved day Play starts nothing and opens a confirm dialog instead, found by its
        // tag.
        assertNull(clickPlay());
        DialogFragment dialog = (DialogFragment) calendar.getFragmentManager().findFragmentByTag("dlg1");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent again = shadowOf(calendar).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(today, again.getLongExtra(EXTRA_DAILY_CHALLENGE_GAME_ID, 0));
        // Confirming the restart clears the row: no saved data and the not-started state.
        SudokuGame cleared = row(today);
        assertNull(cleared.getData());
        assertEquals(GAME_STATE_NOT_STARTED, cleared.getState());
    }

    @Test
    public void arrowsAndSwipesMoveMonthWithinLimitsAndATappedDayIsPlayed() {
        ViewGroup row = (ViewGroup) calendarView().getParent();
        // The arrows are the first and third children of the row that holds the calendar.
        View left = row.getChildAt(0), right = row.getChildAt(2);
        Calendar c = Calendar.getInstance();
        // The right arrow does nothing in the current month: the calendar never moves past it.
        right.performClick();
        assertEquals(c.get(Calendar.MONTH), calendarView().getCalendarDay().getMonth());

        left.performClick();
        // An arrow lands on the 1st of the month, so the expected day is set to the 1st before
        // stepping back.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        assertEquals(CalendarDay.from(c), calendarView().getCalendarDay());
        // Twenty clicks move only 11 more months: with the step above, the limit is 12 months
        // before the current one.
        for (int i = 0; i < 20; i++) left.performClick();
        c.add(Calendar.MONTH, -11);
        assertEquals(CalendarDay.from(c), calendarView().getCalendarDay());
        // Twenty clicks forward stop at the current month, 12 steps on.
        for (int i = 0; i < 20; i++) right.performClick();
        c.add(Calendar.MONTH, 12);
        assertEquals(CalendarDay.from(c), calendarView().getCalendarDay());

        // a swipe to the right shows the month before; a tap on its 15th makes Play start that day
        ViewGroup weeks = (ViewGroup) calendarView().getChildAt(2);
        touch(weeks, weeks.getWidth() * 0.1f, weeks.getWidth() * 0.9f, weeks.getHeight() / 2f);
        c.add(Calendar.MONTH, -1);
        assertEquals(CalendarDay.from(c), calendarView().getCalendarDay());
        // c is on day 1 of the shown month; its column is its weekday offset from the first day of
        // the week, and the 15th sits in the same column two rows down. If day 1 is a Wednesday
        // and weeks start on Sunday, the cell is 3 + 14 = 17: row 2, column 3.
        int cell = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7 + 14;
        View week = weeks.getChildAt(cell / 7);
        // The x position is the centre of column cell % 7 of the seven equal columns of that week
        // row.
        touch(week, week.getWidth() * (cell % 7 + 0.5f) / 7, week.getWidth() * (cell % 7 + 0.5f) / 7, week.getHeight() / 2f);
        c.set(Calendar.DAY_OF_MONTH, 15);
        assertEquals(CalendarDay.from(c), calendarView().getCalendarDay());
        assertEquals(dailyId(c), clickPlay().getLongExtra(EXTRA_DAILY_CHALLENGE_GAME_ID, 0));
    }

    @Test
    public void solvedMonthGetsItsCupInColourOnCalendarAndPrizes() throws Exception {
        Calendar prev = Calendar.getInstance();
        prev.set(Calendar.DAY_OF_MONTH, 1);
        prev.add(Calendar.MONTH, -1);
        SudokuDatabase db = new SudokuDatabase(calendar);
        // Every day of the previous month gets a won row, which completes that month.
        for (int d = 1; d <= prev.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            prev.set(Calendar.DAY_OF_MONTH, d);
            db.updateMinesweeper(won(dailyId(prev)));
        }
        db.close();

        ImageView cup = calendar.findViewById(R.id.imageView);
        // A colour filter means the cup is shown white for the unsolved current month.
        assertNotNull("this month is not done: white cup", cup.getColorFilter());
        ((ViewGroup) calendarView().getParent()).getChildAt(0).performClick();
        // Going back to the solved month removes the filter, after the background marking
        // finishes.
        await(() -> cup.getColorFilter() == null);

        calendar.onDailyPrizesClick(null);
        Intent prizes = shadowOf(calendar).getNextStartedActivity();
        assertEquals(DailyPrizesActivity.class.getName(), prizes.getComponent().getClassName());
        DailyPrizesActivity screen = Robolectric.buildActivity(DailyPrizesActivity.class, prizes).setup().get();
        int month = prev.get(Calendar.MONTH);
        boolean thisYear = prev.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        // A month of this year maps to image_top_ by month number, a month of last year to
        // image_bottom_ counted back from December; run in January, the previous month is December
        // of last year, giving image_bottom_1.
        String done = thisYear ? "image_top_" + (month + 1) : "image_bottom_" + (12 - month);
        int doneId = screen.getResources().getIdentifier(done, "id", screen.getPackageName());
        for (String table : new String[]{"image_top_", "image_bottom_"})
            for (int i = 1; i <= 12; i++) {
                int id = screen.getResources().getIdentifier(table + i, "id", screen.getPackageName());
                ImageView v = screen.findViewById(id);
                // Only the solved month's image has no filter; ids with no view on this screen are
                // skipped.
                if (v != null) assertEquals(table + i, id == doneId, v.getColorFilter() == null);
            }
    }

    @Test
    public void savedGameTextKeepsTypesAndBadTextGivesNull() {
        SQLiteSharedPreferences p = new SQLiteSharedPreferences();
        p.edit().putString("s", "7").putInt("i", 3).putLong("l", 1L << 40).putFloat("f", 0.25f)
                .putBoolean("b", true).putStringSet("set", new HashSet<>(Collections.singleton("x")))
                .putInt("gone", 1).apply();
        // A removed key must not reappear after the text round trip.
        p.edit().remove("gone").apply();
        SQLiteSharedPreferences r = SQLiteSharedPreferences.fromDBString(SQLiteSharedPreferences.getDBString(p));
        assertEquals("7", r.getAll().get("s"));
        // A value stored as a String is not converted: reading it as an int gives the default.
        assertEquals(-1, r.getInt("s", -1));
        assertEquals(3, r.getInt("i", 0));
        assertEquals(1L << 40, r.getLong("l", 0));
        assertEquals(0.25f, r.getFloat("f", 0), 0f);
        assertTrue(r.getBoolean("b", false));
        assertEquals(Collections.singleton("x"), r.getStringSet("set", null));
        assertFalse(r.contains("gone"));
        // Text that is not a saved game, and null, both give null rather than an exception.
        assertNull(SQLiteSharedPreferences.fromDBString("not a saved game"));
        assertNull(SQLiteSharedPreferences.fromDBString(null));
    }

    @Test
    public void calendarDayTextRoundTripsAndDaysCompareInOrder() {
        // The month is zero-based here but one-based in the text form, so month 0 prints as 01.
        CalendarDay d = CalendarDay.from(2024, 0, 5);
        assertEquals("2024-01-05", d.getDate());
        assertEquals(d, CalendarDay.from(d.getDate()));
        // Finding a separately parsed day in a HashSet checks equals and hashCode together.
        assertTrue(new HashSet<>(Collections.singleton(d)).contains(CalendarDay.from("2024-01-05")));
        assertNull(CalendarDay.from(""));
        assertNull(CalendarDay.from("2024-13-01"));
        assertNull(CalendarDay.from("2024-xx-01"));
        assertTrue(d.compareTo(CalendarDay.from(2024, 0, 6)) < 0);
        assertTrue(d.compareTo(CalendarDay.from(2023, 11, 31)) > 0);
        // The month decides before the day: 1 February is after 31 January.
        assertTrue(CalendarDay.from(2024, 1, 1).compareTo(CalendarDay.from(2024, 0, 31)) > 0);
        assertEquals(0, d.compareTo(CalendarDay.from(2024, 0, 5)));
    }

    @Test
    public void dailyRowIsAddedOnceAndUpdatedOrCleared() {
        SudokuDatabase db = new SudokuDatabase(calendar);
        assertNull(db.getMinesweeperGame(20240005, SudokuGame.GameType.DAILY));
        // Adding a new day returns a non-negative result; adding the same day again gives -1.
        assertTrue(db.addToMinesweeperDailyTable(20240005, 20240005) >= 0);
        assertEquals(GAME_STATE_NOT_STARTED, db.getMinesweeperGame(20240005, SudokuGame.GameType.DAILY).getState());

        SudokuGame g = won(20240005);
        db.updateMinesweeper(g);
        assertEquals(-1, db.addToMinesweeperDailyTable(20240005, 20240005));
        assertEquals(GAME_STATE_COMPLETED, db.getMinesweeperGame(20240005, SudokuGame.GameType.DAILY).getState());
        // The game type is part of the lookup, so the same id as a single game finds nothing.
        assertNull(db.getMinesweeperGame(20240005, SudokuGame.GameType.SINGLE));

        g.reset();
        // After reset the stored row keeps no saved data.
        db.updateMinesweeper(g);
        assertNull(db.getMinesweeperGame(20240005, SudokuGame.GameType.DAILY).getData());
        db.close();
    }
}
