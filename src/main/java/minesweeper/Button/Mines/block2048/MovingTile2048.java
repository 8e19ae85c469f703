/*
 * Animates one tile sliding from its start cell toward a target cell during a swipe, wrapping a
 * DrawableTile2048 handed to the AnimatedTile2048 base. Callers set the target cell and rectangle,
 * the per-frame step and the swipe direction. Each onDraw then shifts the tile's rectangle by one
 * step until isAnimationDone reports arrival.
 */
package minesweeper.Button.Mines.block2048;

import android.graphics.Canvas;
import android.graphics.RectF;

public class MovingTile2048 extends AnimatedTile2048
{
    public MovingTile2048(DrawableTile2048 tile, int _x, int _y){
        super(tile);
        x = _x;
        y = _y;
        value = tile.getValue();
        // Keeps the tile's rectangle object, moves it each frame and hands it back through
        // setTileRectF.
        initialRectF = tile.getTileRectF();
    }
    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if (!isAnimationDone())
        {
            // Only the two edges along the swipe axis shift, by delta per drawn frame; a swipe of
            // None leaves the rectangle in place.
            switch (swipe){
                case SwipeLeft:
                    initialRectF.left -= delta;
                    initialRectF.right -= delta;
                    tile.setTileRectF(initialRectF);
                    break;
                case SwipeRight:
                    initialRectF.left += delta;
                    initialRectF.right += delta;
                    tile.setTileRectF(initialRectF);
                    break;
                case SwipeUp:
                    initialRectF.top -= delta;
                    initialRectF.bottom -= delta;
                    tile.setTileRectF(initialRectF);
                    break;
                case SwipeDown:
                    initialRectF.top += delta;
                    initialRectF.bottom += delta;
                    tile.setTileRectF(initialRectF);
                    break;
            }
        }
    }
    /**
     * A tile whose target cell equals its start cell is done at once. Otherwise toRectF must be
     * set, and the tile is done when both top and left lie within checkDelta of the target; with
     * delta 10, a remaining gap of 11 or less counts as arrived.
     */
    @Override
    public boolean isAnimationDone(){
        if (x == toX && y == toY)
            return  true;
        boolean topIsDone = Math.abs(toRectF.top - initialRectF.top) <= checkDelta;
        boolean leftIsDone = Math.abs(toRectF.left - initialRectF.left) <= checkDelta;
        return topIsDone && leftIsDone;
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
    public int getValue(){
        return value;
    }
    public int getToValue(){
        return toValue;
    }
    public void setToValue(int value){
        toValue = value;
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
        // checkDelta is 10% larger than one step, so a gap of one step plus float rounding still
        // counts as arrived.
        this.checkDelta = delta * 1.10f;
    }

    public RectF getToRectF() {
        return toRectF;
    }

    public void setToRectF(RectF toRectF) {
        this.toRectF = toRectF;
    }

    public Actions2048 getSwipe() {
        return swipe;
    }

    public void setSwipe(Actions2048 swipe) {
        this.swipe = swipe;
    }

    private final int x;
    private final int y;
    private final int value;
    private float delta;
    private float checkDelta;
    private RectF toRectF;
    private Actions2048 swipe;
    private RectF initialRectF;
    /**
     * Integer.MIN_VALUE marks an unset target, so the cell check cannot report done before setToX
     * and setToY run.
     */
    private int toX = Integer.MIN_VALUE;
    private int toY = Integer.MIN_VALUE;
    private int toValue;

}
