/*
 * Robolectric tests that drive the start, settings, cell size and win screens and check what they
 * store in the default shared preferences. Each test first resets app state through TestSupport.
 * started pops the next activity launched from the application, asserts its class and returns the
 * intent so the test can build that screen. Tests chain screens this way, so each click must have
 * launched the expected activity before started is called.
 */
package Dalmelix.Button.Mines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import minesweeper.Button.Mines.TestSupport;
import minesweeper.Button.Mines.mCompatible;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;

/** Older-version screens, each started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences sp;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static Intent started(Class<?> cls) {
        // Returns null when nothing was started, so the next line then fails with a
        // NullPointerException rather than an assertion message.
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return in;
    }

    @Test
    public void mediumButtonSetsTheDifficultyOfTheCurrentGame() {
        Activity start = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup().get();
        start.findViewById(R.id.buttonmedium).performClick();
        assertEquals("2", sp.getString("difficultStr", null));
        assertTrue(start.isFinishing());

        // A classic game built after the click reads the stored difficulty into the shared model.
        Intent game = new Intent(app, PlayActivity.class).putExtra(PlayActivity.EXTRA_GAMEPLAY, Model.Gameplay.MINESWEEPER.ordinal());
        Robolectric.buildActivity(PlayActivity.class, game).setup();
        assertEquals(2, Model.getInstance().getDifficulty());
    }

    @Test
    public void settingsOpenCellSizeAndSaveStoresIt() {
        Activity start = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup().get();
        start.findViewById(R.id.button4).performClick();
        assertTrue(start.isFinishing());
        PreferenceActivity prefs = Robolectric.buildActivity(PrefOptions.class, started(PrefOptions.class)).setup().get();

        ListView list = prefs.getListView();
        ListAdapter adapter = list.getAdapter();
        // Preferences are rows of the list, so the row whose item is the setcellsize preference is
        // found by identity and clicked, which launches GetSizeActivity.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == prefs.findPreference("setcellsize")) list.performItemClick(null, i, i);
        }
        Activity size = Robolectric.buildActivity(GetSizeActivity.class, started(GetSizeActivity.class)).setup().get();
        ((SeekBar) size.findViewById(R.id.gslseekBar1)).setProgress(20);
        size.findViewById(R.id.gslbuttonSaveSet).performClick();
        // The asserted mapping is that seek bar progress 20 saves usedCellSize as defaultCellSize
        // minus 6, within 0.001.
        assertEquals(mCompatible.defaultCellSize - 6, sp.getFloat("usedCellSize", 0), 0.001);
        assertTrue(size.isFinishing());
    }

    private static int digit(Activity a, int id) {
        // Returns the drawable resource the digit image was created from, so R.drawable.c5 means
        // the digit 5 is shown.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void winScreensKeepTheBestTime() {
        // The same scenario runs against the win screen of both packages.
        Class<?>[] screens = {minesweeper.Button.Mines.WinActivity.class, WinActivity.class};
        for (Class<?> c : screens) {
            @SuppressWarnings("unchecked") Class<? extends Activity> cls = (Class<? extends Activity>) c;
            // Reset for each screen, or the second screen would start from the 65000 that the
            // first one stored.
            sp.edit().putLong("TimerMS20", 100000).commit(); // best 1:40 on difficulty 2

            // 1:05 is better: stored, and shown as the best
            Activity a = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("TimerMS", 65000L)
                    .putExtra("difficult", 2)).setup().get();
            // 65000 ms is 1:05, under the stored 100000, so it replaces the best time.
            assertEquals(c.getName(), 65000, sp.getLong("TimerMS20", 0));
            assertEquals(R.drawable.c5, digit(a, R.id.WTimeDysplayS1));
            assertEquals(c.getName(), R.drawable.c5, digit(a, R.id.W2TimeDysplayS1));
            // The best row shows 1:05: minute digit 1 and seconds ones digit 5.
            assertEquals(R.drawable.c1, digit(a, R.id.W2TimeDysplayM1));

            // 1:10 is worse: the best stays and is shown
            a = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("TimerMS", 70000L)
                    .putExtra("difficult", 2)).setup().get();
            assertEquals(c.getName(), 65000, sp.getLong("TimerMS20", 0));
            // The current row shows 1:10, so its seconds ones digit is 0, while the best row keeps
            // the 5 from 1:05.
            assertEquals(R.drawable.c0, digit(a, R.id.WTimeDysplayS1));
            assertEquals(R.drawable.c5, digit(a, R.id.W2TimeDysplayS1));
        }
    }
}
