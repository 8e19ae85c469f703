/*
 * Drives the settings screen PrefOptions as it is reached from a running PlayActivity. Helpers
 * start a game, press its settings button, build PrefOptions from the intent that press started,
 * and tap list rows by finding the row's Preference among the ListView adapter's items. The tests
 * check that difficulty and flag-type choices show in the summaries and saved strings at once, and
 * that the Model uses them after the game resumes. Others check that a cell size saved in
 * GetSizeActivity shrinks the next board, that TrainingActivity's boards report cell rects and
 * mine-count requests to a recording controller, and that each remaining row opens its screen.
 */
package minesweeper.Button.Mines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.DayStreak.DayStreakActivity;
import minesweeper.Button.Mines.dailychallenge.DailyChallengeCalendarActivity;
import minesweeper.Button.Mines.structure.BoardView;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.subscription.SubscriptionActivity;

import static android.os.Looper.getMainLooper;

/** Settings: PrefOptions as opened from the game, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class PrefOptionsTest {
    /**
     * Default shared preferences, read back to confirm what each row stored; it is fetched after
     * resetApp in setUp.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<PlayActivity> startGame() {
        // The gameplay ordinal is passed explicitly, so PlayActivity starts directly without the
        // start screen.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.MINESWEEPER.ordinal());
        return Robolectric.buildActivity(PlayActivity.class, in).setup();
    }

    /** The next activity started by a, skipping any other screen started on the way (e.g. the streak). */
    private static Intent started(Activity a, Class<?> cls) {
        // Drains the shadow's queue of started intents in order; intents for other classes are
        // consumed and lost, so a later call cannot find them.
        for (Intent in; (in = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (in.getComponent().getClassName().equals(cls.getName())) return in;
        }
        // Reached only when the queue empties without a matching class.
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** Opens the game's settings through its settings button, with the game stopped behind it. */
    private static PrefOptions openSettings(ActivityController<PlayActivity> game) {
        game.get().findViewById(R.id.ButtonSetup).performClick();
        Intent in = started(game.get(), PrefOptions.class);
        // The game is paused and stopped after the click, as it is when the settings screen covers
        // it; the later restart().resume() is what makes it take up the new values.
        game.pause().stop();
        return Robolectric.buildActivity(PrefOptions.class, in).setup().get();
    }

    /** Taps a row of the settings list. */
    private static void clickRow(PrefOptions prefs, String key) {
        Preference p = prefs.findPreference(key);
        ListView list = prefs.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity against the adapter's items, and the click passes the
            // row's adapter position and item id.
            if (adapter.getItem(i) == p) {
                list.performItemClick(null, i, adapter.getItemId(i));
                // Idling runs whatever the click posted, such as a dialog or a started screen,
                // before the caller inspects it.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // The key is not among the adapter's items, for example when the row is not shown.
        throw new AssertionError(key + " not listed");
    }

    /** Taps a list row, then the given choice of its dialog. */
    private static ListPreference choose(PrefOptions prefs, String key, int which) {
        clickRow(prefs, key);
        ListPreference l = (ListPreference) prefs.findPreference(key);
        ((AlertDialog) l.getDialog()).getListView().performItemClick(null, which, which);
        shadowOf(getMainLooper()).idle();
        return l;
    }

    @Test
    public void newDifficultyAndFlagTypeShowAtOnceAndApplyToTheNextGame() {
        ActivityController<PlayActivity> game = startGame();
        Model m = Model.getInstance();
        // A freshly reset app starts on difficulty 1 with the pixel flag.
        assertEquals(1, m.getDifficulty());
        int easyMines = m.getMinesNumber();
        assertTrue(((BoardView) game.get().findViewById(R.id.minesweeper_board)).isPixelFlag());

        PrefOptions prefs = openSettings(game);
        assertEquals("Easy", prefs.findPreference("difficultStr").getSummary().toString());
        // Picking index 2 gives the summary "Hard" and stores "3", so the stored difficulty is the
        // index plus one.
        assertEquals("Hard", choose(prefs, "difficultStr", 2).getSummary().toString());
        assertEquals("3", sp.getString("difficultStr", null));
        // Index 1 of flagTypeStr stores "1" and turns the pixel flag off, which the board shows
        // after the resume.
        assertEquals("Classic flag", choose(prefs, "flagTypeStr", 1).getSummary().toString());
        assertEquals("1", sp.getString("flagTypeStr", null));

        game.restart().resume();
        // The Model is fetched again after the resume instead of reusing m.
        m = Model.getInstance();
        assertEquals(3, m.getDifficulty());
        // For difficulty 3 the mine count is the cell count divided by 2.65, truncated: a 10x20
        // board gives 200 / 2.65 = 75.47, so 75 mines.
        assertEquals((int) (m.getFieldWidth() * m.getFieldHeight() / (7.65 - 5)), m.getMinesNumber());
        assertTrue(m.getMinesNumber() > easyMines);
        assertFalse(((BoardView) game.get().findViewById(R.id.minesweeper_board)).isPixelFlag());
    }

    @Test
    public void savedCellSizeIsUsedByTheNextBoard() {
        ActivityController<PlayActivity> game = startGame();
        Model m = Model.getInstance();
        float before = m.getUsedCellSize();
        int cells = m.getFieldWidth() * m.getFieldHeight();

        PrefOptions prefs = openSettings(game);
        clickRow(prefs, "setcellsize");
        GetSizeActivity size = Robolectric.buildActivity(GetSizeActivity.class, started(prefs, GetSizeActivity.class))
                .setup().get();
        SeekBar bar = size.findViewById(R.id.gslseekBar1);
        // The bar starts at 33 for the default size; moving it 40 steps to 73 is expected to add
        // 20 to the cell size, half a unit per step.
        assertEquals(33, bar.getProgress());
        View preview = ((android.view.ViewGroup) ((android.view.ViewGroup) size.findViewById(R.id.gslTableLayout))
                .getChildAt(0)).getChildAt(0);
        bar.setProgress(73);
        // The first preview cell's layout width in pixels must equal mCompatible.getPixels of the
        // new size.
        assertEquals(mCompatible.getPixels(size, before + 20), preview.getLayoutParams().width);
        size.findViewById(R.id.gslbuttonSaveSet).performClick();
        assertTrue(size.isFinishing());
        // Saving finishes GetSizeActivity and stores the new size under usedCellSize.
        assertEquals(before + 20, sp.getFloat("usedCellSize", 0), 0.001);

        game.restart().resume();
        m = Model.getInstance();
        assertEquals(before + 20, m.getUsedCellSize(), 0.001);
        // Bigger cells on the same screen give fewer cells on the next board.
        assertTrue(m.getFieldWidth() * m.getFieldHeight() < cells);
    }

    /** Records what a board view asks of its controller while it draws its cells. */
    private static class Recorder implements MinesweeperController {
        final List<String> asked = new ArrayList<>();
        final Map<String, Rect> rects = new HashMap<>();
        @Override public int getNumberMines(int y, int x) { asked.add(y + "," + x); return 1; }
        @Override public void setBoardCellRect(BoardCell c, int l, int t, int r, int b) {
            rects.put(c.getPosY() + "," + c.getPosX(), new Rect(l, t, r, b));
        }
        @Override public boolean isBoardCellsRectDone() { return false; }
        @Override public void setBoardCellsRectDone(boolean b) { }
        @Override public void resetHighlightBoardCell() { }
        @Override public void onMinesweeperBoardTouch(int x, int y, int action) { }
        @Override public void onMinesweeperBoardClick(int x, int y) { }
        @Override public void onMinesweeperBoardLongClick(int x, int y) { }
    }

    private static Recorder draw(Activity a, int id) {
        MinesweeperBoardView v = a.findViewById(id);
        Recorder r = new Recorder();
        v.setMinesweeperController(r);
        // The bitmap takes the view's own size, so the view must already be laid out; with a width
        // or height of zero, Bitmap.createBitmap throws.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        return r;
    }

    @Test
    public void trainingOpensAndDrawsItsBoards() {
        PrefOptions prefs = openSettings(startGame());
        clickRow(prefs, "training");
        // visible() attaches the window so that the boards are measured before they are drawn.
        Activity training = Robolectric.buildActivity(TrainingActivity.class, started(prefs, TrainingActivity.class))
                .setup().visible().get();

        // board 1: 5x5 cells tile the view; only its opened cell (2,2) is drawn by its mine count
        Recorder r = draw(training, R.id.minesweeper_training_board1);
        // c is the side of one cell, the view width split over five columns: a 500 px wide view
        // gives 100, so cell (2,2) spans 200 to 300 on both axes.
        int c = training.findViewById(R.id.minesweeper_training_board1).getWidth() / 5;
        assertTrue(c > 0);
        assertEquals(25, r.rects.size());
        assertEquals(new Rect(2 * c, 2 * c, 3 * c, 3 * c), r.rects.get("2,2"));
        assertEquals(Collections.singletonList("2,2"), r.asked);
        // Board 2 is only checked for a rect for each of its 25 cells.
        assertEquals(25, draw(training, R.id.minesweeper_training_board2).rects.size());
        // board 3: all 64 opened; the red mine (3,3) keeps its own image
        r = draw(training, R.id.minesweeper_training_board3);
        assertEquals(64, r.rects.size());
        assertEquals(63, r.asked.size());

        android.view.ViewGroup root = (android.view.ViewGroup)
                ((android.view.ViewGroup) training.findViewById(android.R.id.content)).getChildAt(0);
        // The exit button is taken to be the last child of the layout's root.
        root.getChildAt(root.getChildCount() - 1).performClick(); // the exit button
        assertTrue(training.isFinishing());
    }

    @Test
    public void rowsOpenTheirScreens() {
        PrefOptions prefs = openSettings(startGame());
        // Settings open full screen; tapping hideTitleBar stores false and clears FLAG_FULLSCREEN
        // on the settings window at once.
        assertTrue((prefs.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        clickRow(prefs, "hideTitleBar");
        assertFalse(sp.getBoolean("hideTitleBar", true));
        assertEquals(0, prefs.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Each pair is a row key and the activity class its tap must start; started fails the test
        // if that class never starts.
        Object[][] rows = {{"setcellsize", GetSizeActivity.class}, {"training", TrainingActivity.class},
                {"statistics", StatisticsActivity.class}, {"streak", DayStreakActivity.class},
                {"adTypeStr", SubscriptionActivity.class}};
        for (Object[] row : rows) {
            clickRow(prefs, (String) row[0]);
            started(prefs, (Class<?>) row[1]);
        }
        // gameBoardType opens a fragment tagged PREF_OPTIONS_TAG within the settings screen
        // instead of an activity, and the settings stay open.
        clickRow(prefs, "gameBoardType");
        assertNotNull(prefs.getFragmentManager().findFragmentByTag("PREF_OPTIONS_TAG"));
        assertFalse(prefs.isFinishing());

        // Unlike the other rows, dailyChallenge also finishes the settings screen.
        clickRow(prefs, "dailyChallenge");
        started(prefs, DailyChallengeCalendarActivity.class);
        assertTrue(prefs.isFinishing());
    }
}
