/*
 * Tests the 2048 block game screen and Model2048 through real touches. Boards are seeded by
 * writing the "2048" shared preferences the screen loads at start, the activity is built, and the
 * board is read back from the Model2048 singleton as a row-major comma string. Swipes are drags
 * from the screen centre, and icons are found by probing Field2048.onTouchDownEvent across the
 * screen every 4 px. Both wait for animations to end first, because touches are ignored while they
 * run. Dialogs are looked up as the fragment with the empty tag.
 */
package minesweeper.Button.Mines.block2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Block2048ActivityTest {
    /**
     * Rows 2,4,8,16 and 32,64,128,256 repeated twice: no empty cell and no equal neighbours in any
     * row or column, so no move is possible.
     */
    private static final String FULL = "2,4,8,16,32,64,128,256,2,4,8,16,32,64,128,256,";
    /**
     * Set by open(); every helper that touches or reads the screen goes through it.
     */
    private ActivityController<Block2048Activity> controller;

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    /** A swipe merges 2+2 into 4 and scores 4; undo of this first scoring
     * move restores board and score; the exit icon leaves. */
    @Test
    public void swipeMergesAndUndoRestoresBoardAndScore() {
        // The board is seeded as the saved 4x4 game with an empty undo stack, score 0 and record
        // 0.
        save("Field4x4", "2,2,0,0," + zeros(12), "", 0, 0);
        open();
        swipe(-1, 0);
        assertEquals(4, model().getFieldTileValue(0, 0));
        // Two tiles: the merged 4 and the one tile a move adds.
        assertEquals(2, tileCount());
        assertEquals(4, model().getScore());
        // The record follows the score once the score passes it, 0 to 4 here.
        assertEquals(4, model().getRecord());
        tap(Actions2048.Undo);
        assertEquals("2,2,0,0," + zeros(12), board());
        assertEquals(0, model().getScore());
        tap(Actions2048.HomeButtonClick);
        assertTrue(controller.get().isFinishing());
    }

    /** Each size keeps its own game and record across switches; size, board, record and undo survive stop + reopen. */
    @Test
    public void boardSizesKeepTheirGamesAndAllIsRestoredOnReopen() {
        // a is a 4x4 board with an 8 in the corner; b is a 5x5 board with a pair of 2s at the
        // start of the top row.
        String a = "8,0,0,0," + zeros(12), b = "2,2,0,0,0," + zeros(20);
        save("Field4x4", a, "", 8, 100);
        save("Field5x5", b, "", 4, 4);
        open();
        assertEquals(a, board());
        chooseSize(R.id.Field5x5);
        assertEquals(5, model().getFieldSize());
        assertEquals(b, board());
        swipe(1, 0);
        // Swiping right on the 5x5 board merges the pair into a 4 at column 4 of row 0; the score
        // goes from 4 to 8.
        assertEquals(4, model().getFieldTileValue(4, 0));
        assertEquals(8, model().getScore());
        String b2 = board();
        chooseSize(R.id.Field4x4);
        assertEquals(a, board());
        assertEquals(8, model().getScore());
        assertEquals(100, model().getRecord());
        chooseSize(R.id.Field5x5);
        assertEquals(b2, board());
        // The 5x5 record rose from 4 to the new score of 8, while the 4x4 record stayed at 100.
        assertEquals(8, model().getRecord());

        controller.pause().stop().destroy();
        // Clearing the singleton makes the reopened screen rely only on what was saved to
        // preferences.
        TestSupport.resetApp();
        open();
        assertEquals(5, model().getFieldSize());
        assertEquals(b2, board());
        assertEquals(8, model().getScore());
        assertEquals(8, model().getRecord());
        tap(Actions2048.Undo);
        // Undo after the reopen brings back b and its score of 4, so the undo stack survived too.
        assertEquals(b, board());
        assertEquals(4, model().getScore());
    }

    /** A full board ends the game and offers revive; a swipe then replays nothing; the reward
     * removes the 4 smallest tiles. */
    @Test
    public void fullBoardOffersReviveAndTheRewardRemovesTheSmallestTiles() {
        save("Field4x4", FULL, "", 50, 70);
        open();
        // Nothing can move on FULL, so the left swipe ends the game and shows the revive dialog
        // with the saved score and record.
        swipe(-1, 0);
        assertTrue(model().isGameOver());
        Block2048ReviveDialog dialog = (Block2048ReviveDialog) dialog();
        assertEquals("70", ((TextView) dialog.getDialog().findViewById(R.id.bestScoreNumber)).getText().toString());
        assertEquals("50", ((TextView) dialog.getDialog().findViewById(R.id.currentScoreNumber)).getText().toString());
        settle();
        // With the game over, a swipe must not start a slide animation.
        swipe(-1, 0);
        assertFalse(view().getField2048().isAnimation());

        dialog.getDialog().findViewById(R.id.reviveButton).performClick();
        idle();
        assertFalse(model().isGameOver());
        // The two 2s and the two 4s are removed; their cells become 0 and every other tile stays.
        assertEquals("0,0,8,16,32,64,128,256,0,0,8,16,32,64,128,256,", board());
        assertNull(dialog());
    }

    /** A full board with a pair left is not over after a swipe across the pair; the pair still merges. */
    @Test
    public void fullBoardWithAPairIsNotOver() {
        // FULL.substring(4) drops its leading "2,4,", so the top row becomes 2,2,8,16: a full
        // board whose only pair lies in a row.
        save("Field4x4", "2,2," + FULL.substring(4), "", 0, 0);
        open();
        // An upward swipe moves nothing, since no column holds a pair, yet the game is not over.
        swipe(0, -1);
        assertFalse(model().isGameOver());
        assertNull(dialog());
        swipe(-1, 0);
        assertEquals(4, model().getFieldTileValue(0, 0));
    }

    /** No thanks starts a new game; so does the timeout, also after the screen was left and reopened. */
    @Test
    public void noThanksOrTimeoutStartsANewGame() {
        save("Field4x4", FULL, "", 50, 70);
        open();
        swipe(-1, 0);
        dialog().getDialog().findViewById(R.id.cancelButton).performClick();
        idle();
        // No thanks starts a new game that keeps the record of 70.
        assertNewGame(70);
        controller.pause().stop().destroy();

        save("Field4x4", FULL, "", 50, 70);
        open();
        swipe(-1, 0);
        assertTrue(dialog() instanceof Block2048ReviveDialog);
        controller.pause().stop();
        // State is saved after the stop, as the platform does, before the screen comes back with
        // the offer still pending.
        controller.saveInstanceState(new android.os.Bundle());
        controller.restart().resume();
        // 11 s of main looper time is enough for the revive offer to lapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNewGame(70);

        // the timeout falls while the screen is stopped: it is answered on return
        controller.pause().stop().destroy();
        save("Field4x4", FULL, "", 50, 70);
        open();
        swipe(-1, 0);
        // This time the 11 s pass while the screen is stopped, and the new game is only checked
        // after the return.
        controller.pause().stop().saveInstanceState(new android.os.Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        controller.restart().resume();
        idle();
        assertNewGame(70);
    }

    /** A dialog re-created with the screen has no listener and is closed. */
    @Test
    public void recreatedScreenClosesItsDialogs() {
        save("Field4x4", FULL, "", 0, 0);
        open();
        tap(Actions2048.ShowPauseDialog);
        // Recreating the activity restores the pause dialog without a listener, so it is
        // dismissed.
        controller.recreate();
        idle();
        assertNull(dialog());

        tap(Actions2048.ShowPauseDialog);
        dialog().getDialog().findViewById(R.id.fieldTypeButton).performClick();
        idle();
        assertTrue(dialog() instanceof Field2048TypeDialog);
        controller.recreate();
        idle();
        assertNull(dialog());

        swipe(-1, 0);
        assertTrue(dialog() instanceof Block2048ReviveDialog);
        controller.recreate();
        idle();
        assertNull(dialog());
    }

    /** A saved undo stack with a missing ";" or "." is read as far as it goes instead of hanging the start. */
    @Test
    public void damagedUndoDataIsReadAsFarAsItGoes() throws Exception {
        String field = "4,0,0,0," + zeros(12);
        // Each stack is saved in turn and loaded on a separate thread; open() afterwards uses the
        // last one saved.
        for (String undo : new String[] {"0,0,2,0,.", "0,0,2,0,.1,0,2,0,;"}) {
            save("Field4x4", field, undo, 8, 8);
            // the load the screen runs at start, watched from a thread so that a hang fails the test
            model().createField(Field2048Type.Field4x4);
            Thread load = new Thread(() -> new ModelSnapshot().load(
                    RuntimeEnvironment.getApplication().getSharedPreferences("2048", 0), model()));
            // A daemon thread does not keep the JVM alive if it hangs; join waits up to 10 s
            // before the hang check.
            load.setDaemon(true);
            load.start();
            load.join(10000);
            assertFalse("loading " + undo + " hangs", load.isAlive());
        }
        open();
        assertEquals(field, board());
        tap(Actions2048.Undo);
        // Undo after loading the damaged stack brings back a board with a 2 in the corner.
        assertEquals("2,0,0,0," + zeros(12), board());
    }

    /** Model2048 moves: tiles slide to the swipe side, a tile merges once per move, merges score their sum. */
    @Test
    public void movesSlideAndMergeEachTileOnce() {
        Model2048 m = model();
        m.createField(Field2048Type.Field4x4);
        m.startGame();
        // Element 0 is the direction (0 left, 1 right, 2 up, 3 down), then 16 tiles row by row. In
        // case 0, row 2,2,4,0 becomes 4,4: the new 4 does not merge again in the same move.
        int[][] cases = {
                // direction, board before, expected tiles after (0 = empty or the new tile), score
                {0, 2, 2, 2, 2, 2, 2, 4, 0, 4, 0, 4, 8, 0, 2, 0, 2},
                {1, 2, 2, 2, 0, 0, 4, 4, 8, 0, 0, 0, 0, 16, 0, 16, 0},
                {2, 2, 0, 0, 0, 2, 4, 0, 0, 2, 4, 0, 0, 0, 8, 0, 0},
                {3, 2, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 4, 0, 0, 0},
        };
        String[] expected = {
                "4,4,0,0,4,4,0,0,8,8,0,0,4,0,0,0,",
                "0,0,2,4,0,0,8,8,0,0,0,0,0,0,0,32,",
                "4,8,0,0,2,8,0,0,0,0,0,0,0,0,0,0,",
                "0,0,0,0,2,0,0,0,4,0,0,0,4,0,0,0,",
        };
        // Sum of the merged values; case 0 scores 8 + 4 + 8 + 4 = 24.
        int[] scores = {24, 44, 12, 4};
        for (int c = 0; c < cases.length; c++) {
            m.clearField();
            m.setScore(0);
            // setFieldTileValue takes x then y: i % 4 is the column and i / 4 the row.
            for (int i = 0; i < 16; i++) m.setFieldTileValue(i % 4, i / 4, cases[c][i + 1]);
            if (cases[c][0] == 0) m.moveLeft();
            else if (cases[c][0] == 1) m.moveRight();
            else if (cases[c][0] == 2) m.moveUp();
            else m.moveDown();
            String[] want = expected[c].split(","), got = board().split(",");
            int added = 0;
            for (int i = 0; i < 16; i++) {
                // Cells expected empty may hold the tile the move adds; their values are summed
                // instead of compared.
                if (want[i].equals("0")) added += Integer.parseInt(got[i]);
                else assertEquals("case " + c + " cell " + i, want[i], got[i]);
            }
            // Exactly one new tile, a 2 or a 4, must appear among the cells expected empty.
            assertTrue("case " + c + " adds one tile", added == 2 || added == 4);
            assertEquals("case " + c, scores[c], m.getScore());
        }
    }

    /**
     * A new game has two starting tiles and a score of 0, keeps the record, and closes every
     * dialog.
     */
    private void assertNewGame(int record) {
        assertFalse(model().isGameOver());
        assertEquals(2, tileCount());
        assertEquals(0, model().getScore());
        assertEquals(record, model().getRecord());
        assertNull(dialog());
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Block2048Activity.class);
        // setup() runs the screen up to resume, and idling runs what the start posted.
        controller = Robolectric.buildActivity(Block2048Activity.class, intent).setup();
        idle();
    }

    private static void save(String type, String field, String undo, int score, int record) {
        // Keys are the prefix plus the size type, e.g. "fieldField4x4"; commit writes before the
        // screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("2048", 0).edit()
                .putString("field" + type, field).putString("undoStack" + type, undo)
                .putInt("score" + type, score).putInt("record" + type, record).commit();
    }

    private static String zeros(int n) {
        return "0,".repeat(n);
    }

    private static Model2048 model() {
        return Model2048.getInstance();
    }

    private static String board() {
        // Row-major with y outer and a comma after every value, the same form as the strings that
        // save writes.
        StringBuilder s = new StringBuilder();
        for (int y = 0; y < model().getFieldSize(); y++)
            for (int x = 0; x < model().getFieldSize(); x++) s.append(model().getFieldTileValue(x, y)).append(',');
        return s.toString();
    }

    private static int tileCount() {
        int n = 0;
        for (String v : board().split(",")) if (!v.equals("0")) n++;
        return n;
    }

    private View2048 view() {
        return controller.get().findViewById(R.id.view2048);
    }

    private DialogFragment dialog() {
        // Dialogs are shown with the empty tag; null means no dialog is shown.
        return (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("");
    }

    private void chooseSize(int id) {
        tap(Actions2048.ShowPauseDialog);
        dialog().getDialog().findViewById(R.id.fieldTypeButton).performClick();
        idle();
        dialog().getDialog().findViewById(id).performClick();
        idle();
    }

    /** Draws the view until its slide and appear animations are over (touches are ignored meanwhile). */
    private void settle() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Each draw advances the animations; after at most 200 draws on an 8x8 canvas they must
        // have ended, or the test fails.
        for (int i = 0; i < 200 && view().getField2048().isAnimation(); i++) view().draw(canvas);
        assertFalse(view().getField2048().isAnimation());
    }

    /** A finger drag across the board centre; dx/dy give the direction. */
    private void swipe(int dx, int dy) {
        settle();
        DisplayMetrics dm = controller.get().getResources().getDisplayMetrics();
        // The drag length is the screen width divided by 2.5: 160 px on a 400 px wide screen.
        float x = dm.widthPixels / 2f, y = dm.heightPixels / 2f, d = dm.widthPixels / 2.5f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx * d, y + dy * d);
        touch(MotionEvent.ACTION_UP, x + dx * d, y + dy * d);
        idle();
    }

    /** Taps the icon (pause, exit, undo) that answers the given action, found by probing the screen. */
    private void tap(Actions2048 icon) {
        settle();
        DisplayMetrics dm = controller.get().getResources().getDisplayMetrics();
        // Probes every 4th pixel in rows and columns; the first point that answers the icon gets a
        // down and an up, and if no point does, the test fails.
        for (int y = 0; y < dm.heightPixels; y += 4)
            for (int x = 0; x < dm.widthPixels; x += 4)
                if (view().getField2048().onTouchDownEvent(x, y) == icon) {
                    touch(MotionEvent.ACTION_DOWN, x, y);
                    touch(MotionEvent.ACTION_UP, x, y);
                    idle();
                    return;
                }
        throw new AssertionError("no " + icon + " icon on screen");
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view().dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool once the view has handled it.
        e.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
