package minesweeper.Button.Mines;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the game screens: counts the in-game time. While the screen is resumed, every full
 * minute is passed to MinesweeperPreferenceManager.trackInGameTimeNew; onStop reports the first
 * stop. onCreate sets no content, so subclasses may still request window features.
 */
public class ActivityExtendedTimer extends Activity {

    private static final long PLAY_TIME_TICK_MS = 60 * 1000L;

    private final Handler playTimeHandler = new Handler(Looper.getMainLooper());

    private final Runnable playTimeRunnable = new Runnable() {
        @Override
        public void run() {
            MinesweeperPreferenceManager.trackInGameTimeNew(ActivityExtendedTimer.this);
            playTimeHandler.postDelayed(this, PLAY_TIME_TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A minute counts only when the screen stays resumed for all of it.
        playTimeHandler.removeCallbacks(playTimeRunnable);
        playTimeHandler.postDelayed(playTimeRunnable, PLAY_TIME_TICK_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playTimeHandler.removeCallbacks(playTimeRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MinesweeperPreferenceManager.onStop(this);
    }
}
