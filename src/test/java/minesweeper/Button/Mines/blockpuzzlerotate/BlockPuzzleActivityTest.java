package minesweeper.Button.Mines.blockpuzzlerotate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Dalmelix.Button.Mines.R;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import minesweeper.Button.Mines.TestSupport;

@RunWith(RobolectricTestRunner.class)
// LEGACY graphics: the native runtime has no Linux Arm build.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
// TopStarAnimation steps by System.currentTimeMillis; instrumenting it puts it on Robolectric's clock.
@Config(qualifiers = "w360dp-h640dp-xxhdpi",
        instrumentedPackages = "minesweeper.Button.Mines.blockpuzzlerotate.TopStarAnimation")
public class BlockPuzzleActivityTest {
    private final Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    /** Opens the screen as BoardViewActivity.onBlockPuzzlePlayClick does. */
    private ActivityController<BlockPuzzleActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockPuzzleActivity.class);
        ActivityController<BlockPuzzleActivity> c = Robolectric.buildActivity(BlockPuzzleActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    private static View view(BlockPuzzleActivity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void draw(BlockPuzzleActivity a, int frames) {
        for (int i = 0; i < frames; i++) {
            view(a).draw(new Canvas(frame));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static float f(BlockPuzzleActivity a, String name) throws Exception {
        Field field = BlockPuzzleActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (float) field.get(a);
    }

    private static void touch(BlockPuzzleActivity a, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view(a).dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(BlockPuzzleActivity a, float x, float y) {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the top-left block of tray figure i (or the spot where it is laid out). */
    private static void tapFigure(BlockPuzzleActivity a, int i, int column) throws Exception {
        float rp = f(a, "rectPixLength");
        tap(a, a.getModelX()[i] + rp * (column + 0.5f), a.getModelY()[i] + rp * 0.5f);
    }

    private static void tapRotateButton(BlockPuzzleActivity a) throws Exception {
        float rp = f(a, "rectPixLength");
        tap(a, f(a, "startX") + rp * 0.65f, f(a, "startY") + rp * 11.15f);
    }

    /** Drags tray figure i so that its top-left cell lands on board cell (col, row). */
    private static void drag(BlockPuzzleActivity a, int i, int col, int row) throws Exception {
        float rp = f(a, "rectPixLength");
        float mx = a.getModelX()[i], my = a.getModelY()[i];
        float x0 = mx + rp * 0.5f, y0 = my + rp * 0.5f;
        // The first move counts twice and lifts the figure by 200 px.
        float x1 = x0 + (f(a, "startX") + col * rp - mx) / 2;
        float y1 = y0 + (f(a, "startY") + row * rp - my + 200) / 2;
        touch(a, MotionEvent.ACTION_DOWN, x0, y0);
        touch(a, MotionEvent.ACTION_MOVE, x1, y1);
        touch(a, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Rewrites tray figure i in place (the tray arrays are shared with the screen). */
    private static void setFigure(BlockPuzzleActivity a, int i, int type, boolean rotatable, String... rows) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                a.getModels()[i][r][c] = r < rows.length && rows[r].charAt(c) == '#' ? type : 0;
            }
        }
        a.getRandom()[i] = type;
        a.getRotatableModel()[i][0] = rotatable;
    }

    private static int cells(int[][] m) {
        int n = 0;
        for (int[] r : m) for (int v : r) if (v > 0) n++;
        return n;
    }

    /** Fills board row `row` with star blocks, except where figure i's top row will land from column 0. */
    private static void fillRowAroundFigure(BlockPuzzleActivity a, int i, int row) {
        for (int col = 0; col < 10; col++) {
            if (col < 3 && a.getModels()[i][0][col] > 0) continue;
            a.getCards()[col][row] = 5 | 32;
            a.getTemps()[col][row] = 5 | 32;
        }
    }

    private DialogFragment dialog(BlockPuzzleActivity a) {
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("");
    }

    private DialogFragment drawUntilDialog(BlockPuzzleActivity a) {
        for (int i = 0; i < 150 && dialog(a) == null; i++) draw(a, 1);
        return dialog(a);
    }

    private void click(BlockPuzzleActivity a, DialogFragment d, int id) {
        d.getView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void placingScoresCellsAndFullRowsClearPayingStarsForTurns() throws Exception {
        BlockPuzzleActivity a = open().get();
        draw(a, 40);
        assertEquals(3, a.getCount());

        int n0 = cells(a.getModels()[0]);
        drag(a, 0, 7, 3);
        draw(a, 1);
        assertEquals(2, a.getCount());
        assertEquals(n0, a.getScore());

        // Row 0 is full once figure 1 is in: its 10 cells are cleared and score, and the star
        // cells fill the top progress up to the claim dialog.
        int n1 = cells(a.getModels()[1]);
        fillRowAroundFigure(a, 1, 0);
        drag(a, 1, 0, 0);
        draw(a, 1);
        assertEquals(n0 + n1 + 10, a.getScore());
        for (int col = 0; col < 10; col++) assertEquals(0, a.getCards()[col][0]);

        DialogFragment claim = drawUntilDialog(a);
        assertTrue(claim instanceof ClaimRotateCoinDialog);
        click(a, claim, R.id.buttonX2);
        assertEquals(2, a.getTurnNumber());
        while (a.getTopStarAnimation() != null) draw(a, 1);

        fillRowAroundFigure(a, 2, 7);
        drag(a, 2, 0, 7);
        claim = drawUntilDialog(a);
        assertTrue(claim instanceof ClaimRotateCoinDialog);
        click(a, claim, R.id.claimButton);
        assertEquals(3, a.getTurnNumber());
    }

    @Test
    public void rotationCostsOneTurnAlsoWhenThePauseResetEndsIt() throws Exception {
        BlockPuzzleActivity a = open().get();
        draw(a, 40);
        a.setTurnNumber(2);
        drag(a, 0, 0, 0);
        draw(a, 1);
        setFigure(a, 2, 7, true, "#..", "#..");

        tapRotateButton(a);
        assertTrue(a.isRotateButtonOn());
        tapFigure(a, 2, 0);
        assertArrayEquals(new int[]{7, 7, 0}, a.getModels()[2][0]);
        // The relayout after a rotation brings the placed figure 0 back to the tray; a tap
        // there must not use it up (that would throw figure 1 away at the next placement).
        tapFigure(a, 0, 0);
        assertEquals(2, a.getCount());
        assertEquals(2, a.getTurnNumber());
        tapRotateButton(a);
        assertEquals(1, a.getTurnNumber());

        // A rotation still in progress when the game is reset is charged too.
        tapRotateButton(a);
        tapFigure(a, 2, 0);
        assertArrayEquals(new int[]{7, 0, 0}, a.getModels()[2][0]);
        float rp = f(a, "rectPixLength");
        tap(a, f(a, "pausePositionX") + rp * 0.2f, f(a, "pausePositionY") + rp * 0.2f);
        DialogFragment pause = dialog(a);
        assertTrue(pause instanceof BlockPauseDialog);
        click(a, pause, R.id.resetButton);
        draw(a, 40);
        assertEquals(0, a.getTurnNumber());
        assertEquals(0, a.getScore());
        assertEquals(3, a.getCount());
        for (int[] column : a.getCards()) assertArrayEquals(new int[10], column);
    }

    /** A checkerboard leaves no room once figure 0 is placed, so the revive dialog opens. */
    private DialogFragment placeWithNoRoomLeft(BlockPuzzleActivity a) throws Exception {
        draw(a, 40);
        // A checkerboard: a single block fits, two blocks side by side fit nowhere.
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                a.getCards()[col][row] = a.getTemps()[col][row] = (col + row) % 2 == 0 ? 0 : 3;
            }
        }
        setFigure(a, 0, 8, false, "#..");
        setFigure(a, 1, 6, true, "##.");
        setFigure(a, 2, 7, true, "#..", "#..");
        drag(a, 0, 0, 0);
        return dialog(a);
    }

    @Test
    public void noRoomShowsReviveDialogAndTheRewardedAdGivesThreeSingleBlocks() throws Exception {
        ActivityController<BlockPuzzleActivity> c = open();
        BlockPuzzleActivity a = c.get();
        DialogFragment revive = placeWithNoRoomLeft(a);
        assertEquals(a.getString(R.string.block_no_more), ShadowToast.getTextOfLatestToast());
        assertTrue(revive instanceof BlockReviveDialog);
        // In a record game the best score shown includes the last move, as the current does.
        assertEquals("1", ((TextView) revive.getView().findViewById(R.id.currentScoreNumber)).getText().toString());
        assertEquals("1", ((TextView) revive.getView().findViewById(R.id.bestScoreNumber)).getText().toString());

        int[][] board = new int[10][];
        for (int col = 0; col < 10; col++) board[col] = a.getCards()[col].clone();
        // The app went to the background and back: the dialog still answers clicks.
        c.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        click(a, revive, R.id.reviveButton);
        assertEquals(3, a.getCount());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new int[][]{{8, 0, 0}, {0, 0, 0}, {0, 0, 0}}, a.getModels()[i]);
        }
        assertTrue(Arrays.deepEquals(board, a.getCards()));
    }

    @Test
    public void reviveCountdownEndsWithTheScreen() throws Exception {
        ActivityController<BlockPuzzleActivity> c = open();
        placeWithNoRoomLeft(c.get());
        c.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void stopAndReopenRestoresTheGame() throws Exception {
        ActivityController<BlockPuzzleActivity> c = open();
        BlockPuzzleActivity a = c.get();
        draw(a, 40);
        drag(a, 1, 3, 3);
        draw(a, 1);
        setFigure(a, 0, 4, true, "#..", "#..", "#..");
        a.setTurnNumber(1);
        int score = a.getScore();
        int[][] board = new int[10][];
        for (int col = 0; col < 10; col++) board[col] = a.getCards()[col].clone();
        c.pause().stop().destroy();

        BlockPuzzleActivity b = open().get();
        draw(b, 2);
        assertEquals(score, b.getScore());
        assertEquals(2, b.getCount());
        assertEquals(1, b.getTurnNumber());
        assertTrue(Arrays.deepEquals(board, b.getCards()));
        // A tap that does not place figure 0 leaves it where it is drawn.
        float x0 = b.getModelX()[0];
        tapFigure(b, 0, 0);
        assertEquals(x0, b.getModelX()[0], 0.01f);

        // Once turned flat, figure 0 can be grabbed by its third block (here: turned again).
        tapRotateButton(b);
        tapFigure(b, 0, 0);
        assertArrayEquals(new int[]{4, 4, 4}, b.getModels()[0][0]);
        tapFigure(b, 0, 2);
        assertArrayEquals(new int[]{4, 0, 0}, b.getModels()[0][0]);
    }
}
