package minesweeper.Button.Mines.dropnumber;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.TestSupport;

/**
 * The game moves only while its view is drawn, and it reads System.currentTimeMillis: the package
 * is instrumented so that this is Robolectric's clock, which each frame advances by 20 ms.
 * The screen is tall enough for the board to start more than a tile below the view's top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp", instrumentedPackages = "minesweeper.Button.Mines.dropnumber")
public class DropNumberActivityTest {
    private ActivityController<DropNumberActivity> controller;
    private DropNumberActivity activity;
    private ModelDn model;
    private DrawableFieldDn field;
    private Canvas canvas;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        open();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DropNumberActivity.class);
        controller = Robolectric.buildActivity(DropNumberActivity.class, intent).setup().visible();
        activity = controller.get();
        shadowOf(getMainLooper()).idle(); // the board is built in a posted runnable
        model = activity.getModelDn();
        field = activity.getFieldDn();
        ViewDn view = activity.getViewDn();
        canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue("board starts below its first tile", field.getFieldStartY() > field.getTileSize());
    }

    private void frame() {
        activity.getViewDn().draw(canvas);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void framesUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) frame();
        assertTrue("game did not get there", done.getAsBoolean());
    }

    /** Frames until the chain has ended and the next block falls. */
    private void settle() {
        framesUntil(() -> field.getMovingDownBlock() != null || model.isGameOver());
    }

    private float x(int col) {
        return field.getFieldStartX() + (col + 1) * field.getTileDx() + (col + 0.5f) * field.getTileSize();
    }

    private float y(int row) {
        return field.getFieldStartY() + (row + 1) * field.getTileDx() + (row + 0.5f) * field.getTileSize();
    }

    private void touch(int action, int col, int row) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x(col), y(row), 0);
        activity.getViewDn().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Touch a cell and lift the finger, with a frame after each so the block sees both. */
    private void tap(int col, int row) {
        touch(MotionEvent.ACTION_DOWN, col, row);
        frame();
        touch(MotionEvent.ACTION_UP, col, row);
        frame();
    }

    /** Lays out tiles as {col, row, value} triples and shows them. */
    private void place(int... cells) {
        for (int i = 0; i < cells.length; i += 3) model.setFieldTileValue(cells[i], cells[i + 1], cells[i + 2]);
        activity.updateViewDn();
    }

    private int fallingValue() {
        assertNotNull(field.getMovingDownBlock());
        return field.getMovingDownBlock().getValue();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog() {
        shadowOf(getMainLooper()).idle();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) return (DialogFragment) f;
        }
        return null;
    }

    private void click(DialogFragment d, int id) {
        d.getDialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle(); // rewarded ads are shown and rewarded on the main looper
    }

    @Test
    public void blockMovedToAColumnAndDroppedOnAnEqualOneMerges() {
        int v = fallingValue();
        int col = (model.getMovingTile().getX() + 2) % 5;
        place(col, 6, v);
        tap(col, 3); // the column touch moves the block to that column, the lift drops it
        // taps between the steps of the merge chain are ignored, and do not drop the next block
        framesUntil(() -> {
            if (field.getMovingDownBlock() == null && !field.isAnimation()) {
                touch(MotionEvent.ACTION_DOWN, 0, 3);
                touch(MotionEvent.ACTION_UP, 0, 3);
            }
            return field.getMovingDownBlock() != null;
        });
        assertEquals(2 * v, model.getFieldTileValue(col, 6));
        assertEquals(0, model.getFieldTileValue(col, 5));
        assertEquals(2 * v, model.getScore());
        assertEquals(String.valueOf(2 * v), text(R.id.scoreNumber));
        assertEquals(String.valueOf(2 * v), text(R.id.recordNumber));
        frame();
        frame();
        assertNotNull("the next block still falls", field.getMovingDownBlock());
    }

    @Test
    public void fallingTilesMergeInAChain() {
        int v = fallingValue();
        // lands on v between two v's: 8v; it falls into the hole below and meets 8v on its left: 16v
        place(1, 6, 8 * v, 1, 5, v, 2, 6, v, 3, 6, 64 * v, 3, 5, v);
        tap(2, 3);
        settle();
        assertEquals(16 * v, model.getFieldTileValue(2, 6));
        assertEquals(64 * v, model.getFieldTileValue(3, 6));
        for (int[] c : new int[][]{{1, 6}, {1, 5}, {2, 5}, {3, 5}}) assertEquals(0, model.getFieldTileValue(c[0], c[1]));
        assertEquals(8 * v + 16 * v, model.getScore());
    }

    @Test
    public void hammerTwoBoughtWithCoinsRemovesTheTappedTile() {
        model.setCoinNumber(150);
        place(0, 6, 4, 0, 5, 2, 3, 6, 4);
        activity.onHammerTwoButtonClick(null);
        click(dialog(), R.id.hammer100CoinButton);
        assertEquals(50, model.getCoinNumber());
        assertEquals("1", text(R.id.hammerTwoNumber));
        activity.findViewById(R.id.tapToPlay).performClick();
        activity.onHammerTwoButtonClick(null);
        tap(0, 6); // the tile tap is seen and leaves hammer mode
        settle();
        assertEquals(2, model.getFieldTileValue(0, 6)); // the tile above fell into the gap
        assertEquals(0, model.getFieldTileValue(0, 5));
        assertEquals(4, model.getFieldTileValue(3, 6));
        assertEquals(0, model.getHammerTwoNumber());
        assertFalse(activity.isDialogShown());
    }

    @Test
    public void hammerOneBoughtWithAnAdRemovesEveryTileOfTheValue() {
        // 4 under 8 makes 4 the target
        place(2, 6, 4, 2, 5, 8, 0, 6, 4, 4, 6, 16);
        assertEquals("4", text(R.id.blocksToDeleteNumber));
        activity.findViewById(R.id.bottom_button2).performClick();
        click(dialog(), R.id.showAdButton);
        assertEquals(1, model.getHammerOneNumber());
        activity.findViewById(R.id.tapToPlay).performClick();
        activity.findViewById(R.id.bottom_button2).performClick();
        settle();
        assertEquals(0, model.getFieldTileValue(0, 6));
        assertEquals(8, model.getFieldTileValue(2, 6));
        assertEquals(0, model.getFieldTileValue(2, 5));
        assertEquals(16, model.getFieldTileValue(4, 6));
        assertEquals(0, model.getHammerOneNumber());
    }

    /** Fills the falling block's column with tiles it cannot merge with and drops it. */
    private DialogFragment fillColumnAndDrop() {
        int col = model.getMovingTile().getX();
        for (int row = 1; row < 7; row++) model.setFieldTileValue(col, row, 64 << row);
        activity.updateViewDn();
        tap(col, 3);
        settle();
        assertTrue(model.isGameOver());
        return dialog();
    }

    @Test
    public void fullColumnEndsTheGameWithReviveOrANewGame() {
        model.setScore(500);
        model.setCoinNumber(70);
        model.setHammerOneNumber(2);
        model.setHammerTwoNumber(3);
        int col = model.getMovingTile().getX();
        DialogFragment revive = fillColumnAndDrop();
        assertTrue(revive instanceof DropNumberReviveDialog);
        click(revive, R.id.reviveButton); // the rewarded ad clears rows 0..3 and keeps the rest
        assertNull(dialog());
        assertFalse(model.isGameOver());
        for (int row = 1; row < 7; row++) assertEquals(row < 4 ? 0 : 64 << row, model.getFieldTileValue(col, row));
        assertEquals(500, model.getScore());
        activity.findViewById(R.id.tapToPlay).performClick();

        click(fillColumnAndDrop(), R.id.cancelButton); // declining starts a new game
        assertFalse(model.isGameOver());
        assertEquals(0, model.getScore());
        for (int row = 1; row < 7; row++) assertEquals(0, model.getFieldTileValue(col, row));
        assertEquals(500, model.getRecord());
        assertEquals(70, model.getCoinNumber());
        assertEquals(2, model.getHammerOneNumber());
        assertEquals(3, model.getHammerTwoNumber());
        assertEquals("0", text(R.id.scoreNumber));
        assertEquals("500", text(R.id.recordNumber));
    }

    @Test
    public void reviveDialogAnswersAfterTheAppComesBack() {
        DialogFragment revive = fillColumnAndDrop();
        controller.pause().stop().saveInstanceState(new android.os.Bundle()).restart().resume();
        click(revive, R.id.cancelButton);
        assertNull(dialog());
        assertFalse(model.isGameOver());
    }

    @Test
    public void stopAndReopenRestoresTheGame() {
        place(0, 6, 8, 1, 6, 16, 1, 5, 2);
        model.setScore(40);
        model.setCoinNumber(120);
        model.setHammerTwoNumber(2);
        controller.pause().stop().destroy();
        TestSupport.resetApp(); // as after the process is gone
        open();
        assertEquals(8, model.getFieldTileValue(0, 6));
        assertEquals(16, model.getFieldTileValue(1, 6));
        assertEquals(2, model.getFieldTileValue(1, 5));
        assertEquals("40", text(R.id.scoreNumber));
        assertEquals("120", text(R.id.coinTopNumber));
        assertEquals("2", text(R.id.hammerTwoNumber));
        assertNotNull(field.getMovingDownBlock());
    }
}
