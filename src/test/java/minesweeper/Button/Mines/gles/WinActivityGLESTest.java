/*
 * Runs WinActivityGLES under Robolectric with the intents a win sends. The win helper sets the
 * Model singleton's difficulty and time, puts the time in milliseconds and the board extras into
 * the intent, and runs the activity through setup, so everything the screen does on start has
 * happened before the test checks it. The tests check the best time kept in default shared
 * preferences and the record title, the statistics and day streak counted by the win, the GL
 * view's render mode across pause and resume, and the buttons. A GLES20 shadow records
 * glBufferSubData calls so the particle ring's upload offsets can be checked without GL.
 */
package minesweeper.Button.Mines.gles;

import static minesweeper.Button.Mines.structure.PlayActivity.getTimeStr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.Buffer;
import java.time.Duration;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.DayStreak.DayStreakPreference;
import minesweeper.Button.Mines.StatisticsActivity;
import minesweeper.Button.Mines.TestSupport;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.structure.Statistics;

/** The win screen, started with the extras MinesweeperPlay.doWin / DetonationPlay.doWin send. */
@RunWith(RobolectricTestRunner.class)
public class WinActivityGLESTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        // Read after the reset so that every test works on the same preferences the activity uses.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A classic win of `seconds` on difficulty 2, 9x9 with 10 mines, as MinesweeperPlay.doWin starts it. */
    private ActivityController<WinActivityGLES> win(long seconds) {
        Model.getInstance().setDifficulty(2);
        Model.getInstance().setTime(seconds);
        Intent i = new Intent(app, WinActivityGLES.class);
        // Milliseconds, so a 50 second win sends 50000, the value later compared with
        // getTimeStr(50000) and the stored best time.
        i.putExtra("TimerMS", seconds * 1000);
        i.putExtra("difficult", 2);
        i.putExtra("kolichestvoMin", 10);
        // All safe cells of the board in the helper's note: 9 * 9 - 10 = 71, as PlayActivityTest
        // expects of fieldsOpend.
        i.putExtra("fieldsOpend", 71);
        // setup runs create, start and resume, so statistics, streak and best time are already
        // written when this returns.
        return Robolectric.buildActivity(WinActivityGLES.class, i).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bestTimeIsKeptPerBoardAndOnlyABetterTimeShowsNewRecord() {
        // Set before the first win, so all three classic wins read and write their best time under
        // the one key, TimerMS271, that the asserts check.
        prefs.edit().putString("difficultStr", "2").commit();
        String won = app.getString(R.string.win_title), record = app.getString(R.string.newRecord);

        WinActivityGLES first = win(50).get();
        assertEquals(getTimeStr(50000), text(first, R.id.WTimeDisplayStr));
        // With no stored best time the second display shows the zero time.
        assertEquals("no record before", getTimeStr(0), text(first, R.id.W2TimeDisplayStr));
        assertEquals(won, text(first, R.id.ExcellentWin));
        // Difficulty 2 shows entry 1 of the difficultStrings array.
        assertEquals(app.getResources().getStringArray(R.array.difficultStrings)[1], text(first, R.id.DifficultyDisplayStr));
        // The first win has nothing to beat, so its 50000 ms is stored as it stands.
        assertEquals(50000L, prefs.getLong("TimerMS271", 0));

        WinActivityGLES better = win(42).get();
        TextView excellent = better.findViewById(R.id.ExcellentWin);
        // 42 s beats the stored 50 s, so the title changes to the record text and colour and 42000
        // replaces 50000.
        assertEquals(record, excellent.getText().toString());
        assertEquals(app.getColor(R.color.newRecordColor), excellent.getCurrentTextColor());
        assertEquals(getTimeStr(42000), text(better, R.id.W2TimeDisplayStr));
        assertEquals(42000L, prefs.getLong("TimerMS271", 0));

        WinActivityGLES worse = win(60).get();
        // 60 s is slower than 42 s: the plain win title stays and the stored 42000 is untouched.
        assertEquals(won, text(worse, R.id.ExcellentWin));
        assertEquals(getTimeStr(42000), text(worse, R.id.W2TimeDisplayStr));
        assertEquals(42000L, prefs.getLong("TimerMS271", 0));

        // a Detonation win sends misses left as its time: no best time is read or kept
        Intent detonation = new Intent(app, WinActivityGLES.class).putExtra("TimerMS", 3000L)
                .putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.DETONATION.ordinal());
        // This intent has no difficult or board extras, only the time and the gameplay ordinal.
        WinActivityGLES d = Robolectric.buildActivity(WinActivityGLES.class, detonation).setup().get();
        assertEquals(won, text(d, R.id.ExcellentWin));
        assertEquals(42000L, prefs.getLong("TimerMS271", 0));
        // The Detonation win leaves the classic key unchanged and writes no key TimerMS10.
        assertFalse(prefs.contains("TimerMS10"));
    }

    @Test
    public void winCountsInStatisticsMarksTheStreakAndItsButtonsCloseOrOpenStatistics() {
        ActivityController<WinActivityGLES> c = win(30);
        WinActivityGLES screen = c.get();
        Statistics s = Statistics.getInstance();
        // The statistics are read for difficulty 2, the value the win helper sets.
        assertEquals(1, s.getGamesWon(2));
        assertEquals(30, s.getBestTime(2));
        assertEquals(1, s.getCurrentWinningSeries(2));
        assertEquals(1, s.getBestSeries(2));
        assertEquals(1, DayStreakPreference.getStreakCount(app));
        assertTrue(DayStreakPreference.getNeedToShowStreakActivity(app));

        // the GL background takes its renderer; no frame is drawn here, the screen still pauses and resumes
        GLSurfaceView gl = screen.findViewById(R.id.glSurfaceId);
        // The renderer is a private field of GLSurfaceView, read by reflection.
        assertTrue(ReflectionHelpers.getField(gl, "mRenderer") instanceof GLRender);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, gl.getRenderMode());
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Robolectric reports Duration.ZERO when no task is queued on the main looper.
        assertEquals("no frame requests while paused", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        c.resume();
        // After resume a task is queued again at a time past zero.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);

        screen.findViewById(R.id.statisticsButton).performClick();
        assertEquals(StatisticsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Opening statistics leaves the win screen open; only the new game button finishes it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.winNewGameButton).performClick();
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy();

        // a slower second win the same day: the best time stays, the series grows, the streak is not flagged again
        DayStreakPreference.setNeedToShowStreakActivity(app, false);
        WinActivityGLES second = win(40).get();
        assertEquals(2, s.getGamesWon(2));
        assertEquals(30, s.getBestTime(2));
        // The second win is 40 s, after the first of 30 s.
        assertEquals(70, s.getAverageTime(2));
        assertEquals(2, s.getBestSeries(2));
        assertEquals(1, DayStreakPreference.getStreakCount(app));
        // The flag was cleared by hand above, and the second win of the day does not set it back.
        assertFalse(DayStreakPreference.getNeedToShowStreakActivity(app));
        second.findViewById(R.id.mainParentLayout).performClick();
        assertTrue(second.isFinishing());
    }

    /** Records the GL buffer uploads (no GL under Robolectric): the byte offset, then the floats. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 {
        /**
         * Static and shared by every test that uses this shadow, so it is cleared before the
         * uploads that are counted.
         */
        static final List<float[]> uploads = new ArrayList<>();

        @Implementation
        protected static void glBufferSubData(int target, int offset, int size, Buffer data) {
            // duplicate gives its own position, so reading the floats does not move the position
            // of the buffer the caller passed.
            FloatBuffer f = ((FloatBuffer) data).duplicate();
            // size is in bytes, four per float, plus one entry for the offset: two sprites of 16
            // floats send 128 bytes and give 33 entries.
            float[] u = new float[1 + size / 4];
            u[0] = offset;
            f.get(u, 1, size / 4);
            uploads.add(u);
        }
    }

    private static PSprite sprite(float x) {
        // The x passed in is the first float of the sprite's uploaded data, which the asserts use
        // to tell the sprites apart.
        return new PSprite(x, 0, 0, 0, 1, 1, new float[4], new float[4], 0, 1);
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    public void particleRingWrapUploadsTheRestAtTheStartOfTheBuffer() {
        new GLRender(app); // hands G the context that Shader reads its assets with
        // Room for 4 sprites, so the second batch of 3 runs past the end of the ring.
        Particles p = new Particles(null, new Shader("shaders/particle.vsh", "shaders/particle.fsh"), 4);
        // Cleared after the Particles is built, so only the uploads of the two NewSprite calls are
        // counted.
        RecordingGLES20.uploads.clear();
        p.NewSprite(new PSprite[]{sprite(1), sprite(2), sprite(3)});
        p.NewSprite(new PSprite[]{sprite(4), sprite(5), sprite(6)});
        List<float[]> u = RecordingGLES20.uploads;
        // One upload for sprites 1 to 3 in slots 0 to 2, then two for the second batch, split
        // where it wraps.
        assertEquals(3, u.size());
        // slot 3 takes sprite 4; sprites 5 and 6 wrap to slots 0 and 1
        assertEquals(3 * 64, u.get(1)[0], 0);
        // 3 * 64 is the byte offset of slot 3 when each sprite takes 16 floats of 4 bytes.
        assertEquals(4f, u.get(1)[1], 0);
        assertEquals(0, u.get(2)[0], 0);
        assertEquals(2 * 16 + 1, u.get(2).length);
        assertEquals(5f, u.get(2)[1], 0);
        // Index 17 is the first float of the second sprite in the upload: 1 for the offset, then
        // 16 floats of sprite 5.
        assertEquals(6f, u.get(2)[17], 0);
    }
}
