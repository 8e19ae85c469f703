package minesweeper.Button.Mines.gles;

import android.content.Context;

/**
 * Shared state of the GL win screen: the context to load assets with and the clock that the
 * particle lifetimes and the particle shader's uTime both use.
 */
public class G {
    static Context context;

    private static final long START_NANOS = System.nanoTime();

    /**
     * Seconds since this class was loaded, on a monotonic clock.
     */
    public static float getSecTime() {
        return (System.nanoTime() - START_NANOS) / 1e9f;
    }
}
