/*
 * Runs the older BoardViewActivityDeprecated screen under Robolectric, both as the start screen
 * and as the game screen, and plays the game with synthetic touch events. Helpers write a saved
 * game straight into the default shared preferences and start the game through the Continue
 * button. They also make the window visible and draw the board into a bitmap. Taps and long taps
 * go to a cell's centre, then the main looper is idled and the board redrawn. The tests cover the
 * start-screen buttons, a win by opening cells, flag mode and restart, the revive offer on a mine,
 * the timed hint, saving on back, and a daily game kept in the Sudoku database. Model state is
 * read through MinesweeperModel.getInstance() after each move.
 */
package minesweeper.Button.Mines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.dailychallenge.DailyChallengeCalendarActivity;
import minesweeper.Button.Mines.db.SQLiteSharedPreferences;
import minesweeper.Button.Mines.db.SudokuDatabase;
import minesweeper.Button.Mines.db.SudokuGame;
import minesweeper.Button.Mines.gles.WinActivityGLES;

/**
 * MinesweeperModel's pn flag is never set (kept as a licence trap): every neighbour count is one
 * less. A cell with no neighbouring mine then opens as -1, which the board cannot draw, and one
 * with a single mine floods. The games that open cells therefore continue a saved 4x5 board whose
 * safe columns 1 and 3 each touch at least four mines.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardViewActivityDeprecatedTest {

    /**
     * One board row in which '1' marks a mine: columns 0, 2 and 4 hold mines. Four rows give 3 × 4
     * = 12 mines and 20 − 12 = 8 safe cells.
     */
    private static final String STRIPES = "10101";

    @Before
    public void reset() {
        TestSupport.resetApp();
    }

    private SharedPreferences prefs() {
        // The activity keeps its saved game in this same store, so values written here are what
        // Continue loads.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void saveStripes() {
        String rows = STRIPES + STRIPES + STRIPES + STRIPES;
        // Writes a 4-row, 5-column game. The opened and flag strings are the mine string with
        // every '1' turned to '0', i.e. 20 zeros, so no cell is open or flagged. The counts are 12
        // mines, 12 left and 8 closed safe cells.
        prefs().edit().putBoolean("gameSaved", true).putInt("MY", 4).putInt("MX", 5)
                .putInt("RazmerVisota", 4).putInt("RazmerShirina", 5).putString("MinesArray", rows)
                .putString("ButtonArrayOpened", rows.replace('1', '0')).putString("ButtonArrayFlag", rows.replace('1', '0'))
                .putInt("kolichestvoMin", 12).putInt("MinesLeft", 12).putInt("ClosedField", 8).commit();
    }

    private BoardViewActivityDeprecated startScreen() {
        return Robolectric.buildActivity(BoardViewActivityDeprecated.class).setup().get();
    }

    private ActivityController<BoardViewActivityDeprecated> play(Intent intent) {
        ActivityController<BoardViewActivityDeprecated> c =
                Robolectric.buildActivity(BoardViewActivityDeprecated.class, intent).setup().visible();
        // Robolectric's window session leaves the window hidden, so the board's Chronometer would
        // never tick; the window manager of a device shows it.
        c.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Lets posted tasks such as layout run for 100 ms before the board is drawn for the first
        // time.
        idleFor(100);
        draw(c.get());
        return c;
    }

    /** The game as the start screen's Continue button starts it. */
    private BoardViewActivityDeprecated continued() {
        BoardViewActivityDeprecated s = startScreen();
        s.findViewById(R.id.continueGameButton).performClick();
        // Plays the intent the Continue button sent, as the device would start it.
        return play(shadowOf(s).getNextStartedActivity()).get();
    }

    private static void idle() {
        // idle() runs only tasks already due; idleFor() also moves the looper clock, which is what
        // timers, long presses and delays need.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void draw(Activity a) {
        View v = a.findViewById(R.id.minesweeper_board);
        // Robolectric does not draw views itself, so the board is rendered into an off-screen
        // bitmap. Bitmap.createBitmap throws on a width or height of 0, so the view must already
        // be laid out.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View v, int action, Rect r) {
        // Down and event times are equal and the meta state is 0; recycle() returns the event to
        // the pool once it is dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, r.centerX(), r.centerY(), 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(Activity a, BoardCell c) {
        View v = a.findViewById(R.id.minesweeper_board);
        // Up follows down with no looper time between them, so the long-press timeout never runs
        // and the board sees a plain tap.
        touch(v, MotionEvent.ACTION_DOWN, c.getRect());
        touch(v, MotionEvent.ACTION_UP, c.getRect());
        idle();
        draw(a);
    }

    private static void longTap(Activity a, BoardCell c) {
        View v = a.findViewById(R.id.minesweeper_board);
        touch(v, MotionEvent.ACTION_DOWN, c.getRect());
        // Waits 50 ms past the long-press timeout so the long press fires before the up event
        // arrives.
        idleFor(ViewConfiguration.getLongPressTimeout() + 50);
        touch(v, MotionEvent.ACTION_UP, c.getRect());
        idle();
        draw(a);
    }

    private static BoardCell cell(int row, int column) {
        // Indexed [row][column], with the row below getMY() and the column below getMX().
        return MinesweeperModel.getInstance().getBoardCells()[row][column];
    }

    private static AlertDialog dialog() {
        // Idles first so a dialog posted by the last click is already shown before the latest one
        // is read; the cast expects an AlertDialog.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startScreenButtons() {
        // With no saved game, Continue is hidden.
        assertEquals(View.INVISIBLE, startScreen().findViewById(R.id.continueGameButton).getVisibility());
        prefs().edit().putBoolean("gameSaved", true).commit();
        BoardViewActivityDeprecated s = startScreen();
        assertEquals(View.VISIBLE, s.findViewById(R.id.continueGameButton).getVisibility());
        s.findViewById(R.id.continueGameButton).performClick();
        Intent game = shadowOf(s).getNextStartedActivity();
        assertEquals(BoardViewActivityDeprecated.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("FIRST_START_DONE", false));
        assertTrue(prefs().getBoolean("gameSaved", false));
        // Continue reopens this same class with FIRST_START_DONE set, leaves the saved flag as it
        // is and finishes the start screen.
        assertTrue(s.isFinishing());

        s = startScreen();
        // The handler is called directly with a null view; starting a new game clears the saved
        // flag.
        s.onNewGameClick(null);
        assertFalse("a new game drops the saved one", prefs().getBoolean("gameSaved", true));
        game = shadowOf(s).getNextStartedActivity();
        assertTrue(game.getBooleanExtra("FIRST_START_DONE", false));
        play(game);
        MinesweeperModel m = MinesweeperModel.getInstance();
        // A fresh game begins with every safe cell closed: the default height times the default
        // width, minus the mine count.
        assertEquals(mCompatible.defRazmerVisota * mCompatible.defRazmerShirina - m.getKolichestvoMin(), m.getClosedField());

        s = startScreen();
        s.onPlayDailyChallengeClick(null);
        assertEquals(DailyChallengeCalendarActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void continuedBoardOpenedCellByCellWins() {
        saveStripes();
        BoardViewActivityDeprecated a = continued();
        MinesweeperModel m = MinesweeperModel.getInstance();
        // The saved size is restored: 4 rows and 5 columns.
        assertEquals(4, m.getMY());
        assertEquals(5, m.getMX());
        longTap(a, cell(0, 0)); // the first move is a flag, so no mine moves away from a first tap
        assertTrue(cell(0, 0).isFlag());
        // Opens the 8 safe cells of columns 1 and 3 row by row; until the last one, no activity
        // may have been started.
        for (int i = 0; i < 4; i++)
            for (int j = 1; j < 5; j += 2) {
                assertNull(shadowOf(a).getNextStartedActivity());
                tap(a, cell(i, j));
                assertTrue(cell(i, j).isOpened());
            }
        assertTrue(m.isGameWin());
        assertTrue(cell(3, 4).isFlag()); // the mines left get their flags
        Intent win = shadowOf(a).getNextStartedActivity();
        assertEquals(WinActivityGLES.class.getName(), win.getComponent().getClassName());
        // The win intent reports the 8 opened safe cells and the 12 mines.
        assertEquals(8, win.getIntExtra("fieldsOpend", -1));
        assertEquals(12, win.getIntExtra("kolichestvoMin", -1));
    }

    @Test
    public void longTapFlagsFlagModeSwapsTapsFaceAsksToRestart() {
        saveStripes();
        BoardViewActivityDeprecated a = continued();
        MinesweeperModel m = MinesweeperModel.getInstance();
        // (1,0) is a mine column cell; flagging it brings the mines left from 12 to 11.
        longTap(a, cell(1, 0));
        assertTrue(cell(1, 0).isFlag());
        assertEquals(11, m.getMinesLeft());
        tap(a, cell(1, 1));
        assertTrue(cell(1, 1).isOpened());

        // In flag mode the gestures swap: a tap flags (10 left) and a long tap opens, here the
        // safe cell (2,3) in column 3.
        a.findViewById(R.id.ButtonMineFlag).performClick();
        assertTrue(m.isMineFlagSwitcher());
        tap(a, cell(2, 2));
        assertTrue(cell(2, 2).isFlag());
        assertFalse(cell(2, 2).isOpened());
        assertEquals(10, m.getMinesLeft());
        longTap(a, cell(2, 3));
        assertTrue(cell(2, 3).isOpened());
        a.findViewById(R.id.ButtonMineFlag).performClick();
        assertFalse(m.isMineFlagSwitcher());

        // the timer runs, so the face asks before it restarts
        int started = m.getStartedGames();
        // The running timer makes the face ask before restarting. Confirming it starts one more
        // game, clears the flags, resets the mines left to the mine count, and leaves MX × MY
        // minus the mine count closed.
        a.findViewById(R.id.buttonBegin).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(started + 1, m.getStartedGames());
        assertFalse(m.getBoardCells()[1][0].isFlag());
        assertEquals(m.getKolichestvoMin(), m.getMinesLeft());
        assertEquals(m.getMX() * m.getMY() - m.getKolichestvoMin(), m.getClosedField());
    }

    @Test
    public void firstTapOnAGameInProgressMovesNoMineAndALongTapIsNoTapToo() {
        saveStripes();
        // The fourth row's string "01000" opens index 16, cell (3,1), and ClosedField becomes 8 −
        // 1 = 7, so the game counts as already in progress.
        prefs().edit().putString("ButtonArrayOpened", "00000" + "00000" + "00000" + "01000").putInt("ClosedField", 7).commit();
        BoardViewActivityDeprecated a = continued();
        tap(a, cell(0, 3));
        assertTrue(cell(0, 3).isOpened());
        // The mine layout still equals the saved stripes, so this first tap moved no mine.
        assertEquals(STRIPES + STRIPES + STRIPES + STRIPES, rowsOf(MinesweeperModel.getInstance()));

        // Cell (0,1) touches four mines: (0,0), (0,2), (1,0) and (1,2). These long taps flag the
        // first three, leaving the mine (1,2) and the safe (1,1) as its closed, unflagged
        // neighbours.
        longTap(a, cell(0, 0));
        longTap(a, cell(1, 0));
        longTap(a, cell(0, 2));
        a.findViewById(R.id.ButtonMineFlag).performClick();
        longTap(a, cell(0, 1)); // reveals it; a tap as well would chord its last closed neighbours
        assertTrue(cell(0, 1).isOpened());
        assertFalse(cell(1, 1).isOpened());
        assertFalse(cell(1, 2).isOpened());
    }

    @Test
    public void mineOffersReviveRewardFlagsItSecondMineLosesFaceRestarts() {
        saveStripes();
        BoardViewActivityDeprecated a = continued();
        MinesweeperModel m = MinesweeperModel.getInstance();
        // Flags the mines of columns 0 and 2 in rows 0 to 2: six flags, so 12 − 6 = 6 are left.
        for (int i = 0; i < 3; i++) {
            longTap(a, cell(i, 0));
            longTap(a, cell(i, 2));
        }
        assertEquals(6, m.getMinesLeft()); // half of the mines found: the revive offer is due
        // (0,4) is a mine, yet the game is not over; the revive dialog is shown instead.
        tap(a, cell(0, 4));
        assertFalse(m.isGameOver());
        AlertDialog revive = dialog();
        assertTrue(revive.isShowing());
        revive.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // watch the video
        idle();
        // After the reward, the mine just hit is flagged and counts as found: 5 left.
        assertTrue(cell(0, 4).isFlag());
        assertEquals(5, m.getMinesLeft());
        assertFalse(m.isGameOver());

        // A second mine ends the game. The hit mine and the other unflagged mine (3,4) get
        // different images, and the safe cell (3,3) is opened.
        tap(a, cell(1, 4));
        assertTrue(m.isGameOver());
        assertFalse(m.isGameWin());
        assertEquals(BoardCellDrawable.Images.RMine.ordinal(), cell(1, 4).getGraphicNumber());
        assertEquals(BoardCellDrawable.Images.GMine.ordinal(), cell(3, 4).getGraphicNumber());
        assertTrue(cell(3, 3).isOpened());

        int started = m.getStartedGames();
        // After a loss the face restarts at once, with no dialog, unlike the restart while the
        // timer runs.
        a.findViewById(R.id.buttonBegin).performClick();
        draw(a);
        assertFalse(m.isGameOver());
        assertEquals(started + 1, m.getStartedGames());
        assertEquals(m.getMX() * m.getMY() - m.getKolichestvoMin(), m.getClosedField());
    }

    @Test
    public void idleFaceOffersHintThroughRewardedAd() {
        saveStripes();
        BoardViewActivityDeprecated a = continued();
        MinesweeperModel m = MinesweeperModel.getInstance();
        longTap(a, cell(0, 0)); // starts the timer
        // Twelve seconds without a move turn the face into a hint offer.
        idleFor(12000);
        assertTrue(m.isShowHintButton());
        a.findViewById(R.id.buttonBegin).performClick();
        // The hint marks the unflagged mine (3,4) but leaves the flag image on (0,0), and the safe
        // cell (3,3) gets no mark.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // watch the video
        idle();
        draw(a);
        assertTrue(m.isHintsMines());
        assertEquals(BoardCellDrawable.Images.HintMine.ordinal(), cell(3, 4).getGraphicNumber());
        assertEquals(BoardCellDrawable.Images.Flag.ordinal(), cell(0, 0).getGraphicNumber());
        assertNotEquals(BoardCellDrawable.Images.HintMine.ordinal(), cell(3, 3).getGraphicNumber());
        // The hint ends on its own within 5 more seconds and the mark goes away.
        idleFor(5000);
        assertFalse(m.isHintsMines());
        assertNotEquals(BoardCellDrawable.Images.HintMine.ordinal(), cell(3, 4).getGraphicNumber());
    }

    @Test
    public void backSavesGameAndNewStartContinuesIt() {
        BoardViewActivityDeprecated s = startScreen();
        s.onNewGameClick(null);
        ActivityController<BoardViewActivityDeprecated> c = play(shadowOf(s).getNextStartedActivity());
        MinesweeperModel m = MinesweeperModel.getInstance();
        // The flag is the game's first move, so the random mine layout stays as it is before being
        // copied.
        longTap(c.get(), cell(2, 3));
        int rows = m.getMY();
        int[][] mines = new int[rows][];
        // Copies each row now, so the comparison after the restart uses the values from before
        // saving.
        for (int i = 0; i < rows; i++) mines[i] = m.getMinesArray()[i].clone();
        int left = m.getMinesLeft();

        c.get().onBackPressed();
        // Back asks whether to save; the positive button saves and finishes the screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // save
        idle();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();

        TestSupport.resetApp(); // a new process: only the preferences remain
        continued();
        MinesweeperModel m2 = MinesweeperModel.getInstance();
        // A different model instance holding the same rows, flag and mines left shows the state
        // came back from the preferences.
        assertNotSame(m, m2);
        assertEquals(rows, m2.getMY());
        for (int i = 0; i < rows; i++) assertArrayEquals(mines[i], m2.getMinesArray()[i]);
        assertTrue(cell(2, 3).isFlag());
        assertEquals(left, m2.getMinesLeft());
    }

    @Test
    public void dailyGameFromExtrasIsSavedOnPauseAndResumed() {
        // The extras mark a daily game with its id and a 10 × 12 board.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardViewActivityDeprecated.class)
                .putExtra("FIRST_START_DONE", true)
                .putExtra(DailyChallengeCalendarActivity.EXTRA_DAILY_CHALLENGE_GAME, true)
                .putExtra(DailyChallengeCalendarActivity.EXTRA_DAILY_CHALLENGE_GAME_ID, 20240101L)
                .putExtra(DailyChallengeCalendarActivity.EXTRA_DAILY_BOARD_WIDTH, 10)
                .putExtra(DailyChallengeCalendarActivity.EXTRA_DAILY_BOARD_HEIGHT, 12);
        ActivityController<BoardViewActivityDeprecated> c = play(intent);
        MinesweeperModel m = MinesweeperModel.getInstance();
        assertTrue(m.isDailyGame());
        assertEquals(10, m.getMX());
        assertEquals(12, m.getMY());
        // A daily game hides the setup button.
        assertEquals(View.INVISIBLE, c.get().findViewById(R.id.ButtonSetup).getVisibility());
        longTap(c.get(), cell(4, 5));
        assertTrue(cell(4, 5).isFlag());
        // Pausing alone stores the daily game in the database; the stop comes only after the
        // read-back.
        c.pause();

        SudokuDatabase db = new SudokuDatabase(RuntimeEnvironment.getApplication());
        // The game is looked up by its id and the DAILY type, and its data string is parsed back
        // into preference form.
        SudokuGame g = db.getMinesweeperGame(20240101L, SudokuGame.GameType.DAILY);
        db.close();
        assertNotNull(g);
        SQLiteSharedPreferences saved = SQLiteSharedPreferences.fromDBString(g.getData());
        // The flag string is row-major: row 4, column 5 on a 10-wide board is index 4 × 10 + 5 =
        // 45.
        assertEquals('1', saved.getString("ButtonArrayFlag", "").charAt(4 * 10 + 5));
        c.stop().destroy();

        TestSupport.resetApp();
        // Replaying the same intent after a reset resumes the stored daily game rather than
        // dealing a new board.
        play(intent);
        MinesweeperModel m2 = MinesweeperModel.getInstance();
        assertNotSame(m, m2);
        assertTrue(cell(4, 5).isFlag());
        assertEquals(saved.getString("MinesArray", "x"), rowsOf(m2));
    }

    /**
     * Builds a row-major string in the same form as the MinesArray preference: '1' for a cell
     * value of 1 and '0' for any other, so it can be compared with saved strings.
     */
    private static String rowsOf(MinesweeperModel m) {
        StringBuilder b = new StringBuilder();
        for (int[] row : m.getMinesArray()) for (int v : row) b.append(v == 1 ? '1' : '0');
        return b.toString();
    }
}
