/*
 * Grows a newly shown tile from a tenth of its width to full size over five scaled draws, centred
 * on its original rect, which the next draw restores.
 */
package minesweeper.Button.Mines.dropnumber;

import android.graphics.Canvas;
import android.graphics.RectF;

public class AppearTileDn extends AnimatedTileDn {
    private final RectF initialRectF;
    private final float initialSize;
    private final float startSize;
    private final int maxTicks;
    private final RectF animatedRectF;

    public AppearTileDn(DrawableTileDn tile) {
        super(tile);
        initialRectF = tile.getTileRectF();
        initialSize = initialRectF.right - initialRectF.left;
        startSize = initialSize * 0.1F;
        maxTicks = 5;
        setTicks(maxTicks);
        animatedRectF = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Restore initial rect @ ticks <= 0
        // otherwise set a rect scaled depending on ticks
        final int ticks = getTicks();
        if (ticks <= 0) {
            tile.setTileRectF(initialRectF);
        } else {
            // calculate offset
            final float animatedSize =
                    lerp(startSize, initialSize, (maxTicks - ticks) * 1.f / maxTicks);
            // Half the shrink goes to each side so the tile stays centred; for a 100 px tile,
            // ticks 5 gives size 10 and delta 45, and ticks 1 gives size 82 and delta 9.
            final float delta = (initialSize - animatedSize) / 2;
            // set tile rect
            animatedRectF.left = initialRectF.left + delta;
            animatedRectF.right = initialRectF.right - delta;
            animatedRectF.top = initialRectF.top + delta;
            animatedRectF.bottom = initialRectF.bottom - delta;
            tile.setTileRectF(animatedRectF, false);
        }
        // The base draw decrements ticks afterwards, so the rect must be set first.
        super.onDraw(canvas);
    }
}
