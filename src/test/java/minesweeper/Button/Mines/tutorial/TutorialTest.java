/*
 * Robolectric tests of the tutorial: the level list, levels played by tapping cells on the board
 * view, the win dialog that chains to the next level, and the separation of tutorial saves from
 * classic saves. TextCanvas captures the text the board draws and its height, tap sends a down and
 * up touch at a cell's centre, and play builds a PlayActivity from a captured intent and idles the
 * main looper. The tests seed the classic save keys in the default shared preferences and check
 * afterwards that tutorial play left them unchanged.
 */
package minesweeper.Button.Mines.tutorial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayDeque;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.BoardViewActivity;
import minesweeper.Button.Mines.TestSupport;
import minesweeper.Button.Mines.structure.BoardView;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.structure.PreferenceKeys;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    /**
     * Save keys are a prefix followed by the Gameplay name, so the classic and tutorial saves live
     * under different keys.
     */
    private static final String CLASSIC_SAVED = PreferenceKeys.GAME_SAVED_KEY + Model.Gameplay.MINESWEEPER;
    private static final String CLASSIC_MODEL = "modelStorage_pk" + Model.Gameplay.MINESWEEPER;
    private static final String TUTORIAL_SAVED = PreferenceKeys.GAME_SAVED_KEY + Model.Gameplay.MINESWEEPER_TUTORIAL;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    /** Records the text the board draws and the height it is drawn at. */
    private static class TextCanvas extends Canvas {
        final StringBuilder text = new StringBuilder();
        /**
         * Starts at negative infinity, so the first drawn baseline always replaces it through
         * Math.max.
         */
        float lowestBaseline = Float.NEGATIVE_INFINITY;
        /**
         * Running vertical offset from translate calls, used to turn a drawText y in local
         * coordinates into a canvas y.
         */
        private float ty;
        /**
         * Mirrors Canvas save and restore, so restore brings back the offset that was current at
         * the matching save.
         */
        private final ArrayDeque<Float> saved = new ArrayDeque<>();

        TextCanvas(Bitmap b) {
            super(b);
        }

        @Override public int save() {
            saved.push(ty);
            return super.save();
        }

        @Override public void restore() {
            ty = saved.pop();
            super.restore();
        }

        @Override public void translate(float dx, float dy) {
            ty += dy;
            super.translate(dx, dy);
        }

        @Override public void drawText(CharSequence s, int start, int end, float x, float y, Paint paint) {
            // A space after each piece keeps separate drawText calls apart; callers trim the
            // trailing space before comparing.
            text.append(s, start, end).append(' ');
            // For example, translate(0, 40) followed by drawText at y = 12 records a baseline of
            // 52.
            lowestBaseline = Math.max(lowestBaseline, ty + y);
        }

        @Override public void drawText(String s, float x, float y, Paint paint) {
            // The String overload goes through the CharSequence one, so both kinds of call are
            // recorded.
            drawText(s, 0, s.length(), x, y, paint);
        }
    }

    private static TextCanvas draw(View board) {
        // The bitmap takes the view's laid-out size; createBitmap throws if the width or height is
        // zero, so the board must already be laid out.
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        return canvas;
    }

    /** A finger tap on a cell of the board view, as the screen sends it. */
    private static void tap(View board, Model.Cell cell) {
        // The cell's rect is in board view coordinates, which is what dispatchTouchEvent on the
        // board expects.
        Rect r = cell.getRect();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart with no meta state, which reads as a tap;
        // idling afterwards runs any work the tap posted.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        shadowOf(getMainLooper()).idle();
    }

    private static Button levelButton(Activity list, int level) {
        // Levels are numbered from 1 and grid children from 0, so level 1 is child 0.
        return (Button) ((GridLayout) list.findViewById(R.id.tutorialLevelGrid)).getChildAt(level - 1);
    }

    /**
     * Depth-first search for the first Button whose text equals the given string; it returns null
     * when none matches.
     */
    private static View findByText(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ActivityController<PlayActivity> play(Intent sent) {
        // setup takes the activity through create, start and resume, and the idle then runs what
        // those steps posted.
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, sent).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    @Test
    public void winningLevelOneStoresItOpensLevelTwoAndKeepsTheClassicSave() {
        // A fake classic save whose contents the tutorial must leave alone.
        prefs.edit().putBoolean(CLASSIC_SAVED, true).putString(CLASSIC_MODEL, "[1, 2, 3]").commit();

        BoardViewActivity start = Robolectric.buildActivity(BoardViewActivity.class).setup().get();
        findByText(start.getWindow().getDecorView(), app.getString(R.string.start_tutorial)).performClick();
        Intent toList = shadowOf(start).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), toList.getComponent().getClassName());
        ActivityController<TutorialActivity> listController = Robolectric.buildActivity(TutorialActivity.class, toList).setup();
        TutorialActivity list = listController.get();

        // A locked level does not start, even when its button is clicked.
        assertTrue(levelButton(list, 1).isEnabled());
        assertFalse(levelButton(list, 2).isEnabled());
        levelButton(list, 2).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        levelButton(list, 1).performClick();
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(Model.GameType.TUTORIAL.ordinal(), sent.getIntExtra(PlayActivity.EXTRA_GAME_TYPE, -1));
        // No level has been completed yet, so the completed count sent is 0.
        assertEquals(0, sent.getIntExtra(PlayActivity.EXTRA_LEVEL_COMPLETED_NUMBER, -1));
        // The list is stopped here so that restart().resume() can bring it back later and show the
        // updated unlocks.
        listController.pause().stop();

        ActivityController<PlayActivity> c = play(sent);
        PlayActivity level1 = c.get();
        View board = level1.findViewById(R.id.minesweeper_board);
        TextCanvas canvas = draw(board);
        // The level's text is drawn above the board.
        assertEquals(app.getString(R.string.tutorialText1), canvas.text.toString().trim());
        Model model = Model.getInstance();
        // Every text baseline lies above the top of the first cell, so the level text is drawn
        // above the board.
        assertTrue(canvas.lowestBaseline < model.getFieldCell(0, 0).getRect().top);

        // The preset of level 1: the mine in the corner, three safe cells left closed.
        assertTrue(model.getFieldCell(0, 0).isMine());
        // The first two safe cells leave the game running; opening the third and last safe cell
        // wins.
        tap(board, model.getFieldCell(1, 1));
        tap(board, model.getFieldCell(0, 1));
        assertFalse(model.isGameOver());
        tap(board, model.getFieldCell(1, 0));
        assertTrue(model.isGameWin());
        // The win stores 1 as the highest completed tutorial level.
        assertEquals(1, prefs.getInt(PreferenceKeys.TUTORIAL_LEVEL_COMPLETED_KEY, 0));

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        // Accepting the offer closes level 1 and starts level 2, with 1 as the completed count.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(level1.isFinishing());
        Intent next = shadowOf(level1).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(PlayActivity.EXTRA_LEVEL_NUMBER, 0));
        assertEquals(1, next.getIntExtra(PlayActivity.EXTRA_LEVEL_COMPLETED_NUMBER, 0));
        // Level 1 goes through stop and destroy before the classic keys are read, so any save made
        // on stop has already happened.
        c.pause().stop().destroy();

        // The tutorial win left the classic saved game as it was.
        assertTrue(prefs.getBoolean(CLASSIC_SAVED, false));
        assertEquals("[1, 2, 3]", prefs.getString(CLASSIC_MODEL, null));

        // Level 2 opens as a fresh game with its own preset and text.
        PlayActivity level2 = play(next).get();
        // Fetched again after level 2 has been set up, because this level is checked on its own
        // preset.
        Model model2 = Model.getInstance();
        assertFalse(model2.isGameOver());
        assertTrue(model2.getFieldCell(1, 1).isMine());
        assertEquals(0, model2.getClosedField());
        assertEquals(app.getString(R.string.tutorialText2),
                draw(level2.findViewById(R.id.minesweeper_board)).text.toString().trim());

        // Back in the list, level 2 is now open.
        listController.restart().resume();
        assertTrue(levelButton(list, 2).isEnabled());
        assertFalse(levelButton(list, 3).isEnabled());
    }

    @Test
    public void smileyRestartsTheLevelAndAStopSavesItUnderTheTutorial() {
        prefs.edit().putBoolean(CLASSIC_SAVED, true).putString(CLASSIC_MODEL, "[1, 2, 3]").commit();
        TutorialActivity list = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        levelButton(list, 1).performClick();
        ActivityController<PlayActivity> c = play(shadowOf(list).getNextStartedActivity());
        PlayActivity level1 = c.get();
        View board = level1.findViewById(R.id.minesweeper_board);
        draw(board);
        Model model = Model.getInstance();
        tap(board, model.getFieldCell(1, 1));
        assertTrue(model.getFieldCell(1, 1).isOpened());

        // The smiley on a started level asks, then restarts the level with its preset.
        level1.findViewById(R.id.buttonBegin).performClick();
        // Confirms the restart dialog opened by the smiley.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        model = Model.getInstance();
        assertTrue(level1.getGameplay() instanceof TutorialPlay);
        assertFalse(model.isGameStarted());
        assertFalse(model.getFieldCell(1, 1).isOpened());
        // The restarted level again has three safe cells closed, the same as the preset of level
        // 1.
        assertEquals(3, model.getClosedField());
        assertEquals(app.getString(R.string.tutorialText1), draw(board).text.toString().trim());

        // A level left half played is saved under the tutorial, not over the classic game.
        tap(board, model.getFieldCell(1, 1));
        c.pause().stop();
        assertTrue(prefs.getBoolean(TUTORIAL_SAVED, false));
        assertTrue(prefs.getBoolean(CLASSIC_SAVED, false));
        assertEquals("[1, 2, 3]", prefs.getString(CLASSIC_MODEL, null));
    }

    /**
     * A 360 by 640 dp window at xhdpi gives a narrow phone screen for the layout check.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void everyLevelButtonLiesInsideTheWindow() {
        // Four completed levels unlock level 5, so its button can be measured and clicked.
        prefs.edit().putInt(PreferenceKeys.TUTORIAL_LEVEL_COMPLETED_KEY, 4).commit();
        TutorialActivity list = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Button level5 = levelButton(list, 5);
        int[] at = new int[2];
        level5.getLocationInWindow(at);
        // getLocationInWindow gives the button's x in window coordinates, and the decor view's
        // width is the window's width.
        int windowWidth = list.getWindow().getDecorView().getWidth();
        assertTrue(level5.getWidth() > 0);
        // The button must lie fully within the window's horizontal bounds.
        assertTrue(at[0] >= 0 && at[0] + level5.getWidth() <= windowWidth);

        level5.performClick();
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), sent.getComponent().getClassName());
        // Level 5 is sent as the level number extra.
        assertEquals(5, sent.getIntExtra(PlayActivity.EXTRA_LEVEL_NUMBER, 0));
    }
}
