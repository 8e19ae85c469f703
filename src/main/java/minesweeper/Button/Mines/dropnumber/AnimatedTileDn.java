package minesweeper.Button.Mines.dropnumber;

import android.graphics.Canvas;

public class AnimatedTileDn {

    // Tile being animated
    protected final DrawableTileDn tile;

    public AnimatedTileDn(DrawableTileDn tile) {
        this.tile = tile;
    }

    // Remaining animation ticks; negative means the animation is done
    private int ticks = -1;
    /**
     * Draws first, then counts down. A tile set to N ticks is drawn N+1 times before
     * isAnimationDone returns true.
     */
    public void onDraw(Canvas canvas) {
        // Decrement ticks in onDraw
        tile.onDraw(canvas);
        ticks--;
    }
    public boolean isAnimationDone() {
        return  ticks < 0;
    }
    public void setTicks(int ticks) {
        this.ticks = ticks;
    }
    public int getTicks() {
        return this.ticks;
    }

    // Helper function lerp
    public static float lerp(float x, float y, float gamma) {
        // gamma 0 gives x and 1 gives y; lerp(2, 10, 0.25) = 4.
        return x + (y - x) * gamma;
    }
}
