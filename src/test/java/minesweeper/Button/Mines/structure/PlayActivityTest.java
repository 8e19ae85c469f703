/*
 * Runs PlayActivity under Robolectric in its classic and Detonation modes. start opens
 * BoardViewActivity, fires one of its button handlers, takes the intent it started and builds
 * PlayActivity from it, so each test runs with the extras the real start screen sends. touch draws
 * the board, then sends a down and an up event at a cell's rect centre, waiting past the
 * long-press timeout between them for a long tap. The helpers that find closed cells, neighbours
 * and a board snapshot all read the Model singleton, which the activity changes, so their results
 * reflect each move as it is made. Tests cover a win and the win intent, mine hits and rewarded
 * revives, flagging, first-open safety, saving and continuing, board type changes and Detonation's
 * miss count.
 */
package minesweeper.Button.Mines.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.Consumer;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.BoardViewActivity;
import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.TestSupport;
import minesweeper.Button.Mines.gles.WinActivityGLES;

/** Classic and Detonation minesweeper in PlayActivity, started with the extras the start screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private ActivityController<PlayActivity> controller;
    private PlayActivity activity;

    @Before
    public void setUp() {
        // Each test starts from a reset app, so no saved game or preferences carry over between
        // tests.
        TestSupport.resetApp();
    }

    /** Starts PlayActivity with the intent that a start-screen button sends. */
    private void start(Consumer<BoardViewActivity> click) {
        ActivityController<BoardViewActivity> home = Robolectric.buildActivity(BoardViewActivity.class).setup();
        click.accept(home.get());
        // The intent the button handler started, read back from the home activity's shadow.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // The home screen is paused and stopped, as when the game screen takes its place.
        home.pause().stop();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the captured intent, so the extras come from the start screen's own code.
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        activity = controller.get();
        // Robolectric leaves the window's visibility GONE, which keeps the game's Chronometer from ticking
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        draw();
    }

    private static Model model() {
        return Model.getInstance();
    }

    private BoardView board() {
        return activity.findViewById(R.id.minesweeper_board);
    }

    private void draw() {
        // Runs posted work first, so the draw sees the board as it stands after the last action.
        shadowOf(Looper.getMainLooper()).idle();
        BoardView v = board();
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(Model.Cell cell, boolean longPress) {
        // Draws before reading the cell's rect, so the rect comes from a board that has just been
        // drawn.
        draw();
        Rect r = cell.getRect();
        long t = SystemClock.uptimeMillis();
        board().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // Waits 50 ms past the long-press timeout, so the press counts as long before the finger
        // lifts.
        if (longPress) idle(ViewConfiguration.getLongPressTimeout() + 50);
        // The up event keeps the down time t and carries the current uptime, which after a long
        // press is more than the timeout later.
        board().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(Model.Cell cell) {
        touch(cell, false);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first closed cell (not flagged) that is or is not a mine. */
    private static Model.Cell closed(boolean mine) {
        Model m = model();
        for (int y = 0; y < m.getFieldHeight(); y++)
            for (int x = 0; x < m.getFieldWidth(); x++) {
                Model.Cell c = m.getFieldCell(y, x);
                // Scans row by row and returns the first match; null when none is left, which ends
                // the loops that call it.
                if (!c.isOpened() && !c.isFlagged() && c.isMine() == mine) return c;
            }
        // null when every matching cell is opened or flagged.
        return null;
    }

    private static String snapshot() {
        Model m = model();
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < m.getFieldHeight(); y++)
            for (int x = 0; x < m.getFieldWidth(); x++) {
                Model.Cell c = m.getFieldCell(y, x);
                // Two characters per cell, mine or not, then opened, flagged or closed: a flagged
                // mine gives "mf".
                sb.append(c.isMine() ? 'm' : '.').append(c.isOpened() ? 'o' : c.isFlagged() ? 'f' : '_');
            }
        return sb.toString();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void centreTap() {
        Model m = model();
        // Row height / 2 and column width / 2: on a 9 by 9 board, cell (4, 4).
        tap(m.getFieldCell(m.getFieldHeight() / 2, m.getFieldWidth() / 2));
    }

    @Test
    public void classicGameWonByOpeningEverySafeCellOpensWinScreenWithTime() {
        start(h -> h.onNewGameClick(null));
        assertTrue(activity.getGameplay() instanceof MinesweeperPlay);
        assertEquals(Model.BoardType.standard, model().getBoardType());

        centreTap();
        assertTrue(model().isGameStarted());
        Model.Cell centre = model().getFieldCell(model().getFieldHeight() / 2, model().getFieldWidth() / 2);
        assertTrue("first tap is safe and floods", centre.isOpened() && centre.getMinesAround() == 0);
        // The window was made visible in start, so the Chronometer ticks while the looper runs 3
        // s.
        idle(3000);
        assertTrue("the clock counts", model().getTime() > 0);

        // closed(false) is read again before each tap, since one tap can open many cells; 999
        // bounds the loop.
        for (int i = 0; i < 999 && closed(false) != null; i++) tap(closed(false));
        assertTrue(model().isGameWin());
        Intent win = nextStarted();
        assertEquals(WinActivityGLES.class.getName(), win.getComponent().getClassName());
        // The win intent carries the model's seconds times 1000.
        assertEquals(model().getTime() * 1000L, win.getLongExtra("TimerMS", -1));
        assertEquals(model().getMinesNumber(), win.getIntExtra("kolichestvoMin", -1));
        // Every safe cell is open at a win: width * height - mines.
        assertEquals(model().getFieldWidth() * model().getFieldHeight() - model().getMinesNumber(),
                win.getIntExtra("fieldsOpend", -1));
    }

    @Test
    public void mineHitEndsGameAndRewardedReviveFlagsTheMine() {
        start(h -> h.onNewGameClick(null));
        centreTap();
        Model.Cell mine = closed(true);
        tap(mine);
        assertTrue(model().isGameOver());
        assertFalse(model().isGameWin());
        assertTrue(mine.isOpened() && mine.isRMine());
        // The smiley button shows the sorrow drawable after a loss.
        assertEquals(R.drawable.sorrow, activity.getBtnBeginResourceId());
        // A loss starts no activity.
        assertNull(nextStarted());

        // the smiley starts a new game; flags used on half the mines make revive available
        activity.findViewById(R.id.buttonBegin).performClick();
        assertFalse(model().isGameStarted());
        assertEquals(R.drawable.smile, activity.getBtnBeginResourceId());
        centreTap();
        // Switches to flag mode, so the taps in the loop flag mines.
        activity.findViewById(R.id.ButtonMineFlag).performClick();
        // Flags until mines left is at most half: with 10 mines the loop stops at 5 left.
        for (int i = 0; i < 999 && model().getMinesLeft() * 2 > model().getMinesNumber(); i++) tap(closed(true));
        // Back to open mode, so the next tap opens a mine.
        activity.findViewById(R.id.ButtonMineFlag).performClick();
        int minesLeft = model().getMinesLeft();
        mine = closed(true);
        tap(mine);
        AlertDialog revive = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(revive.isShowing());
        // The negative button is the rewarded revive, as the asserts below show.
        revive.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the rewarded ad flags the mine", mine.isFlagged());
        assertFalse(mine.isOpened());
        assertFalse(model().isGameOver());
        // The revived mine is flagged, so it counts against the mines left.
        assertEquals(minesLeft - 1, model().getMinesLeft());
        Model.Cell safe = closed(false);
        tap(safe);
        assertTrue(safe.isOpened());
    }

    @Test
    public void flagModeFlagsAndTapOnNumberWithMatchingFlagsOpensAround() {
        start(h -> h.onNewGameClick(null));
        Model.Cell number = null;
        // a fresh game until the opened area borders a number with a closed safe neighbour
        for (int game = 0; number == null && game < 20; game++) {
            if (game > 0) {
                // A new game mid-game asks for confirmation; the positive button starts it.
                activity.findViewById(R.id.buttonBegin).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            centreTap();
            // null when the opened area has no number bordering a closed safe cell; up to 20 games
            // are tried.
            number = numberWithClosedSafeNeighbour();
        }
        assertNotNull(number);

        // a long tap flags in open mode; in flag mode a tap flags
        Model.Cell[] mines = neighbours(number, true);
        // Open mode is on here, so only a long tap flags.
        touch(mines[0], true);
        assertTrue(mines[0].isFlagged() && !mines[0].isOpened());
        activity.findViewById(R.id.ButtonMineFlag).performClick();
        // false means flag mode is on: the taps below flag.
        assertFalse(model().isMineFlagSwitcher());
        for (int i = 1; i < mines.length; i++) tap(mines[i]);
        for (Model.Cell m : mines) assertTrue(m.isFlagged() && !m.isOpened());
        // Mines left drops by one for each flagged mine.
        assertEquals(model().getMinesNumber() - mines.length, model().getMinesLeft());

        Model.Cell[] safe = neighbours(number, false);
        // Every closed mine neighbour of the number is flagged, so the flags match its count and
        // the tap opens its closed safe neighbours.
        tap(number);
        for (Model.Cell c : safe) assertTrue(c.isOpened());
    }

    @Test
    public void flagBeforeFirstOpenKeepsFirstOpenSafeAndCounted() {
        start(h -> h.onNewGameClick(null));
        // Flags a safe cell before anything is opened.
        touch(closed(false), true);
        Model.Cell mine = closed(true);
        tap(mine);
        assertFalse("the first open moves the mine away", model().isGameOver());
        assertTrue(mine.isOpened());
        Statistics stats = Statistics.getInstance();
        // Statistics are read for the model's difficulty before the count of started games is
        // checked.
        stats.setDifficulty(model().getDifficulty());
        assertEquals(1, stats.getStartedGames());
    }

    private static Model.Cell numberWithClosedSafeNeighbour() {
        Model m = model();
        for (int y = 0; y < m.getFieldHeight(); y++)
            for (int x = 0; x < m.getFieldWidth(); x++) {
                Model.Cell c = m.getFieldCell(y, x);
                // The cell itself is opened, so neighbours never returns it here.
                if (c.isOpened() && c.getMinesAround() > 0 && neighbours(c, false).length > 0) return c;
            }
        return null;
    }

    /** Closed neighbours that are (or are not) mines. */
    private static Model.Cell[] neighbours(Model.Cell cell, boolean mine) {
        Model m = model();
        java.util.List<Model.Cell> list = new java.util.ArrayList<>();
        // The 3 by 3 window is clamped to the board: a corner cell gives a 2 by 2 window.
        for (int y = Math.max(0, cell.getPosY() - 1); y <= Math.min(m.getFieldHeight() - 1, cell.getPosY() + 1); y++)
            for (int x = Math.max(0, cell.getPosX() - 1); x <= Math.min(m.getFieldWidth() - 1, cell.getPosX() + 1); x++) {
                Model.Cell c = m.getFieldCell(y, x);
                if (!c.isOpened() && c.isMine() == mine) list.add(c);
            }
        return list.toArray(new Model.Cell[0]);
    }

    @Test
    public void savedGameIsRestoredByContinueAfterRestart() {
        start(h -> h.onNewGameClick(null));
        centreTap();
        idle(2000);
        String board = snapshot();

        activity.onBackPressed();
        // Back asks for confirmation; its positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Read after the game is saved and the activity destroyed.
        long time = model().getTime();
        assertTrue(time > 0);

        // Resets the app as after the process is gone, so the continued game comes only from what
        // was saved.
        TestSupport.resetApp();
        start(h -> h.onContinueGameClick(null));
        assertEquals(board, snapshot());
        // At least the saved time, since the clock runs on after the restore.
        assertTrue("the clock goes on from the saved time", model().getTime() >= time);
        assertTrue(model().isGameStarted() && !model().isGameOver());
        Statistics stats = Statistics.getInstance();
        stats.setDifficulty(model().getDifficulty());
        assertEquals("statistics survive the restart", 1, stats.getStartedGames());
    }

    @Test
    public void boardTypeChosenInSettingsIsBuiltAndKeptOnResume() {
        start(h -> h.onNewGameClick(null));
        centreTap();
        assertEquals(Model.BoardType.standard, model().getBoardType());

        MinesweeperPreferenceManager.setModelGameBoardType(activity, Model.BoardType.easy_9_9);
        // The board type preference takes effect on resume.
        controller.pause().resume();
        draw();
        assertEquals(Model.BoardType.easy_9_9, model().getBoardType());
        assertEquals(9, model().getFieldWidth());
        assertEquals(9, model().getFieldHeight());

        centreTap();
        String board = snapshot();
        // With the board type unchanged, a resume keeps the game and its cells as they were.
        controller.pause().resume();
        assertTrue("a resume does not restart the game", model().isGameStarted());
        assertEquals(board, snapshot());
    }

    private void startDetonation() {
        start(h -> h.onPlayDetonationClick(null));
        assertTrue(activity.getGameplay() instanceof DetonationPlay);
        assertEquals(16, model().getFieldWidth());
        // Fewer than 256 cells closed means cells were opened before any tap.
        assertTrue("the board starts with cells opened", closedCount() < 256);
        // the opening animation runs while the board is drawn; when it ends the aim dialog shows
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) draw();
    }

    private static int closedCount() {
        int n = 0;
        Model m = model();
        for (int y = 0; y < m.getFieldHeight(); y++)
            for (int x = 0; x < m.getFieldWidth(); x++) if (!m.getFieldCell(y, x).isOpened()) n++;
        return n;
    }

    @Test
    public void detonationWinSendsMissesLeftAsLongTime() {
        startDetonation();
        AlertDialog aim = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("aim dialog on the first start", aim);
        CheckBox dontShow = aim.findViewById(R.id.dont_show_again);
        // Checked before OK, so the preference stops the aim dialog on later starts.
        dontShow.setChecked(true);
        aim.findViewById(R.id.btnOk).performClick();
        assertFalse(MinesweeperPreferenceManager.isAimDialogShow(activity));

        tap(closed(false));
        // One safe tap leaves 9 misses.
        assertEquals("a safe cell costs a miss", 9, model().getClosedField());
        Model.Cell mine = closed(true);
        tap(mine);
        assertTrue(mine.isOpened());
        for (int i = 0; i < 999 && closed(true) != null; i++) tap(closed(true));
        assertTrue(model().isGameWin());
        Intent win = nextStarted();
        assertEquals(WinActivityGLES.class.getName(), win.getComponent().getClassName());
        // 9 misses left sent as 9 * 1000.
        assertEquals(9000L, win.getLongExtra("TimerMS", -1));
    }

    @Test
    public void detonationTenMissesLoseAfterRevive() {
        startDetonation();
        // Ten missed taps bring up the revive dialog.
        for (int i = 0; i < 10; i++) tap(closed(false));
        AlertDialog revive = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(revive.isShowing());
        revive.findViewById(R.id.btnWatchVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rewarded revive sets the misses left to MISS_CLICKS_REVIVE.
        assertEquals(DetonationPlay.MISS_CLICKS_REVIVE, model().getClosedField());
        assertFalse(model().isGameOver());

        for (int i = 0; i < DetonationPlay.MISS_CLICKS_REVIVE; i++) tap(closed(false));
        revive = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the second revive ends the game.
        revive.findViewById(R.id.btnCancel).performClick();
        assertTrue(model().isGameOver());
        assertFalse(model().isGameWin());
        assertEquals(R.drawable.sorrow, activity.getBtnBeginResourceId());
        // The lost game opens every cell.
        assertEquals(0, closedCount());
    }
}
