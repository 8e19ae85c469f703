/*
 * Draws a square rounded button with a rotate icon, using a pressed icon while rotate mode is on.
 * The constructor sizes it from rectPixLength and takes its color from the controller. The caller
 * sets x and y and then calls init, which fixes the button rectangle, lets the controller form the
 * icon rectangle inside it, and loads both icons. onDraw skips everything until init has run and
 * restores the paint's color afterwards.
 */
package minesweeper.Button.Mines.blockpuzzlerotate;

import Dalmelix.Button.Mines.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class RotateButton {
    /**
     * Color index passed to controller.selectColor. RotateBar uses the same index, so the two
     * controls match.
     */
    public static final int COLOR_NUMBER = 14;

    private final BlockPuzzleActivity controller;
    private final float rectPixLength;
    private final float width;
    private final float height;
    private final float rCorner;
    private final RectF buttonRectF = new RectF();
    private final RectF rotateRectF = new RectF();
    private int buttonColor = Color.YELLOW;
    private boolean initialized = false;
    private boolean rotateMode;

    private Bitmap rotate;
    private Bitmap rotatePressed;
    private float x;
    private float y;

    /**
     * The button is a square 1.3 rectPixLength wide. For example, 100 gives a 130 square with
     * corner radius 26.
     */
    public RotateButton(BlockPuzzleActivity controller, float rectPixLength) {
        this.controller = controller;
        this.rectPixLength = rectPixLength;
        this.width = rectPixLength * 1.3f;
        this.height = width;
        this.rCorner = height * 0.2f;
        setButtonColor(controller.selectColor(COLOR_NUMBER));
    }

    /**
     * Reads the current x and y, so position must be set first, and init must run again after any
     * move for drawing and hit testing to follow.
     */
    public void init() {
        buttonRectF.left = getX();
        buttonRectF.right = getX() + getWidth();
        buttonRectF.top = getY();
        buttonRectF.bottom = getY() + getHeight();
        // For a 130-wide button this is 15.6. The controller fills rotateRectF from buttonRectF
        // using this value.
        float offset = getWidth() * 0.12f;
        controller.formStarRectF(offset, rotateRectF, buttonRectF);
        Resources resources = controller.getResources();
        rotate = BitmapFactory.decodeResource(resources, R.drawable.ys_rotate_btn_icon_24dp);
        rotatePressed = BitmapFactory.decodeResource(resources, R.drawable.ys_rotate_btn_icon_pressed_24dp);
        initialized = true;
    }

    public void onDraw(Canvas canvas, Paint paint) {
        if (!initialized) {
            return;
        }
        int origColor = paint.getColor();
        paint.setColor(buttonColor);
        canvas.drawRoundRect(buttonRectF, rCorner, rCorner, paint);
        drawRotate(canvas, paint);
        paint.setColor(origColor);
    }

    private void drawRotate(Canvas canvas, Paint paint) {
        // Rotate mode picks the pressed icon. A bitmap that failed to decode is skipped, leaving
        // just the colored background.
        if (isRotateMode()) {
            if (rotatePressed != null) {
                canvas.drawBitmap(rotatePressed, null, rotateRectF, paint);
            }
        } else {
            if (rotate != null) {
                canvas.drawBitmap(rotate, null, rotateRectF, paint);
            }
        }
    }

    /**
     * Before init the rectangle is empty, so no tap counts as a hit.
     */
    public boolean isButtonClicked(float x, float y) {
        return buttonRectF.contains(x, y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public boolean isRotateMode() {
        return rotateMode;
    }

    /**
     * Only selects which icon the next onDraw uses. Nothing else here reacts to the mode.
     */
    public void setRotateMode(boolean rotateMode) {
        this.rotateMode = rotateMode;
    }
}
