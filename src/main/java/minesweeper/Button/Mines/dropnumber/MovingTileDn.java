/*
 * Wraps a drawable tile so it can slide from its grid cell toward a target rectangle. Callers set
 * the direction with setSwipe, the step size with setDelta, and the target with setToRectF and
 * setToX/setToY. Each onDraw then moves the rectangle taken from the tile and writes it back with
 * setTileRectF. The movement counts as finished when the target cell equals the start cell, or
 * when top and left are within 1.1 steps of the target.
 */
package minesweeper.Button.Mines.dropnumber;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

@SuppressWarnings("FieldCanBeLocal")
public class MovingTileDn extends AnimatedTileDn {

    // ссылки на значение движущейся платки до и после
    private final int x;
    private final int y;
    /**
     * Integer.MIN_VALUE marks a target cell that has not been set, so the start-equals-target
     * shortcut in isAnimationDone does not apply before setToX and setToY are called.
     */
    private int toX = Integer.MIN_VALUE;
    private int toY = Integer.MIN_VALUE;

    private int toValue;

    private long newTime;
    private long oldTime;
    private float deltaTime;

    private float delta;
    private float checkDelta;

    private RectF toRectF;
    // текущее знаечние движемой плитки
    private final int value;
    /**
     * Rectangle read from the tile at construction; onDraw changes it in place and passes it back
     * to the tile.
     */
    private final RectF movingRectF;


    private ActionsDn swipe;


    public MovingTileDn(DrawableTileDn tile, int x, int y) {
        super(tile);
        this.x = x;
        this.y = y;

        value = tile.getValue();
        movingRectF = tile.getTileRectF();

        oldTime = System.currentTimeMillis();

    }


    public void onDrawIdle(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (oldTime == 0)
            oldTime = System.currentTimeMillis();
        newTime = System.currentTimeMillis();
        // Elapsed milliseconds are scaled by 0.055 and capped at 1. For example, 10 ms gives 0.55,
        // and 20 ms or more gives 1.0. Only downward movement uses this factor; the other
        // directions move a full delta each frame.
        deltaTime = 0.055F * (newTime - oldTime);
        if (deltaTime > 1.0F)
            deltaTime = 1.0F;
        oldTime = newTime;


        if (!isAnimationDone()) {
            // Directions not listed leave the rectangle where it is.
            switch (swipe) {
                case SwipeDown:
                case MovingDown:
                    movingRectF.top += delta * deltaTime;
                    movingRectF.bottom += delta * deltaTime;
                    tile.setTileRectF(movingRectF);
                    break;
                case SwipeLeft:
                    movingRectF.left -= delta;
                    movingRectF.right -= delta;
                    tile.setTileRectF(movingRectF);
                    break;
                case SwipeRight:
                    movingRectF.left += delta;
                    movingRectF.right += delta;
                    tile.setTileRectF(movingRectF);
                    break;
                case SwipeUp:
                    movingRectF.top -= delta;
                    movingRectF.bottom -= delta;
                    tile.setTileRectF(movingRectF);
                    break;

            }

        }
    }


    @Override
    public boolean isAnimationDone() {

        // Only top and left are compared, with checkDelta as the tolerance. For example, delta 10
        // gives checkDelta 11, so a rectangle 11 px from the target counts as arrived. toRectF
        // must be set before this is called unless the start and target cells match.
        if (x == toX && y == toY) {
            return true;
        }

        if (Math.abs(toRectF.top - movingRectF.top) > checkDelta)
            return false;
        if (Math.abs(toRectF.left - movingRectF.left) > checkDelta)
            return false;
        return true;

    }


    public RectF getMovingRectF() {
        return movingRectF;
    }

    public int getToX() {
        return toX;
    }

    public void setToX(int toX) {
        this.toX = toX;
    }

    public int getToY() {
        return toY;
    }

    public void setToY(int toY) {
        this.toY = toY;
    }

    public int getValue() {
        return value;
    }

    public int getToValue() {
        return toValue;
    }

    public void setToValue(int toValue) {
        this.toValue = toValue;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getDelta() {
        return delta;

    }

    public void setDelta(float delta) {
        this.delta = delta;
        // The tolerance is 10% larger than one step, so a rectangle that ends a frame within one
        // step of the target counts as arrived; for example, delta 20 gives 22.
        checkDelta = delta * 1.1F;
    }

    public RectF getToRectF() {
        return toRectF;
    }

    public void setToRectF(RectF toRectF) {
        this.toRectF = toRectF;
    }

    public ActionsDn getSwipe() {
        return swipe;
    }

    public void setSwipe(ActionsDn swipe) {
        this.swipe = swipe;
    }

    public void setCoinImage(Drawable coinImage) {

        tile.setCoinImage(coinImage);
    }

    public boolean hasCoin() {
        return tile.hasCoin();
    }

    public Rect getCoinRect() {
        return tile.getCoinRect();
    }
}
