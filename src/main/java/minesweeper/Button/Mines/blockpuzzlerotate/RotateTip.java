/*
 * Shows a square tip image that spins about its own centre while visible. setXY places it and
 * precomputes both the destination rectangle and the pivot, and init loads the bitmap. onDraw
 * draws only when the tip is visible, initialized and has a decoded bitmap, and each call may
 * advance the angle by one step. The angle keeps growing until resetAngle sets it back to zero.
 */
package minesweeper.Button.Mines.blockpuzzlerotate;

import Dalmelix.Button.Mines.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RotateTip {
    private final BlockPuzzleActivity controller;
    private final float rectPixLength;
    private final float width;
    private final float height;
    /**
     * Kept in step with centerX and centerY by setXY.
     */
    private final RectF tipRectF = new RectF();     // destination rectangle for the tipImage

    /**
     * Degrees added per step. At most one step happens per onDraw, so frames at least 10 ms apart
     * give up to 50 degrees per second, and slower frame rates turn it more slowly.
     */
    private final float ANGLE_DELTA = 0.5f;
    private boolean initialized = false;
    private Bitmap tipImage;

    private float angle;
    private float centerX;
    private float centerY;
    private float x;
    private float y;
    private boolean visible;
    private long previousTime;
    private long currentTime;

    /**
     * A square two rectPixLength wide, for example 200 by 200 for 100.
     */
    public RotateTip(BlockPuzzleActivity controller, float rectPixLength) {
        this.controller = controller;
        this.rectPixLength = rectPixLength;
        this.width = rectPixLength * 2.0f;
        this.height = width;
    }

    public void init() {
        tipImage = BitmapFactory.decodeResource(controller.getResources(), R.drawable.ys_rotation_blocks_tip_24dp);
        initialized = true;
    }

    public void onDraw(Canvas canvas, Paint paint) {
        if (!isVisible()) {
            return;
        }
        if (!initialized || tipImage == null) {
            return;
        }
        // Zero means no frame has been timed yet, so the first draw sets the baseline and its
        // delta of 0 makes no step. The timer is not cleared when hidden, so after a long pause
        // only one step is taken.
        if (previousTime == 0) {
            previousTime = System.currentTimeMillis();
        }
        currentTime = System.currentTimeMillis();
        long delta = currentTime - previousTime;
        final long THRESHOLD = 10;
        if (delta >= THRESHOLD) {
            previousTime = currentTime;
            this.angle += ANGLE_DELTA;
        }
        // save and restore keep the rotation from reaching anything drawn after the tip.
        canvas.save();
        canvas.rotate(this.angle, centerX, centerY);
        canvas.drawBitmap(tipImage, null, tipRectF, paint);
        canvas.restore();
    }

    public void resetAngle() {
        this.angle = 0;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Updates the rectangle and pivot together. For example, (10,20) with width 200 gives the
     * rectangle 10..210 by 20..220 and the centre (110,120).
     */
    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
        tipRectF.left = x;
        tipRectF.right = x + width;
        tipRectF.top = y;
        tipRectF.bottom = y + height;
        centerX = x + 0.5f*width;
        centerY = y + 0.5f*height;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
