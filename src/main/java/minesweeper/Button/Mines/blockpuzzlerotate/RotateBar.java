/*
 * Draws a rounded button with a rotate icon on its left and, to the right of it, either the rotate
 * count as white text (when the count is positive) or a video icon (when it is zero or less). The
 * constructor sizes the button from rectPixLength and picks its color. The caller sets x and y
 * first and then calls init, which fixes every rectangle at that position and loads both bitmaps.
 * onDraw does nothing until init has run, and it restores the paint's color and text size after
 * drawing.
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

public class RotateBar {
    private final BlockPuzzleActivity controller;
    private final float rectPixLength;
    private final float width;
    private final float height;
    private final float rCorner;
    private final float textSize;
    private final int textColor = Color.WHITE;
    private final RectF buttonRectF = new RectF();
    private final RectF rotateRectF = new RectF();
    private final RectF videoRectF = new RectF();
    private int buttonColor = Color.YELLOW;
    private boolean initialized = false;

    private int rotateNumber;
    /**
     * Starts at Integer.MAX_VALUE so that the first draw with any smaller positive count builds
     * rotateNumberStr.
     */
    private int rotateNumberCache = Integer.MAX_VALUE;
    private String rotateNumberStr;
    private Bitmap rotate;
    private Bitmap videoImage;
    private float x;
    private float y;
    private float textX;
    private float textY;

    /**
     * With rectPixLength 100 the bar is 300 by 130, with corner radius 26 and text size 78. The
     * color index is RotateButton.COLOR_NUMBER, so both rotate controls ask the controller for the
     * same color.
     */
    public RotateBar(BlockPuzzleActivity controller, float rectPixLength) {
        this.controller = controller;
        this.rectPixLength = rectPixLength;
        this.width = rectPixLength * 3.0f;
        this.height = rectPixLength * 1.3f;
        this.rCorner = height * 0.2f;
        this.textSize = height * 0.6f;
        setButtonColor(controller.selectColor(RotateButton.COLOR_NUMBER));
    }

    /**
     * Reads x and y as they are now, so setX and setY must come before this call, and init must
     * run again after a move. For example, a height of 130 gives an inset of 15.6 and a 98.8
     * square for the icon. It also gives a 78 by 88.14 video box, centred vertically and
     * horizontally in the space right of the icon, less one inset.
     */
    public void init() {
        buttonRectF.left = getX();
        buttonRectF.right = getX() + getWidth();
        buttonRectF.top = getY();
        buttonRectF.bottom = getY() + getHeight();
        float offset = getHeight() * 0.12f;
        float size = getHeight() - 2*offset;
        rotateRectF.left = buttonRectF.left + offset;
        rotateRectF.right = rotateRectF.left + size;
        rotateRectF.top = buttonRectF.top + offset;
        rotateRectF.bottom = rotateRectF.top + size;
        float h = getHeight()*0.6f;
        float w = h*1.13f;
        // Width left between the icon's right edge and the button's right edge, minus one inset on
        // the far side.
        float freeRight = buttonRectF.right - rotateRectF.right - offset;
        videoRectF.left = rotateRectF.right + freeRight*0.5f - w*0.5f;
        videoRectF.right = videoRectF.left + w;
        videoRectF.top = getY() + getHeight()*0.5f - h*0.5f;
        videoRectF.bottom = videoRectF.top + h;
        // Horizontal centre of the video box, so the count is centred there only if the paint's
        // text alignment is CENTER.
        textX = videoRectF.left + w*0.5f;
        // drawText places the baseline at y, so the baseline is pushed down by 0.35 of the text
        // size to set the digits roughly at the box's vertical middle.
        textY = videoRectF.top + h*0.5f + 0.35f*textSize;
        Resources resources = controller.getResources();
        rotate = BitmapFactory.decodeResource(resources, R.drawable.ys_rotate_image_24dp);
        videoImage = BitmapFactory.decodeResource(resources, R.drawable.show_ad_icon);
        initialized = true;
    }

    /**
     * Skips drawing until init has set up the rectangles and bitmaps.
     */
    public void onDraw(Canvas canvas, Paint paint) {
        if (!initialized) {
            return;
        }
        int origColor = paint.getColor();
        paint.setColor(buttonColor);
        canvas.drawRoundRect(buttonRectF, rCorner, rCorner, paint);
        drawRotate(canvas, paint);
        drawRotateNumber(canvas, paint);
        paint.setColor(origColor);
    }

    private void drawRotate(Canvas canvas, Paint paint) {
        if (rotate != null) {
            canvas.drawBitmap(rotate, null, rotateRectF, paint);
        }
    }

    private void drawRotateNumber(Canvas canvas, Paint paint) {
        if (rotateNumber > 0) {
            // Rebuilds the string only when the count changes, so drawing does not allocate a new
            // string each frame.
            if (rotateNumberCache != rotateNumber) {
                rotateNumberCache = rotateNumber;
                rotateNumberStr = String.valueOf(rotateNumber);
            }
            float orig = paint.getTextSize();
            paint.setTextSize(textSize);
            // Leaves the paint white, and onDraw restores the original color afterwards.
            paint.setColor(textColor);
            canvas.drawText(rotateNumberStr, textX, textY, paint);
            paint.setTextSize(orig);
        } else {
            drawVideo(canvas, paint);
        }
    }

    private void drawVideo(Canvas canvas, Paint paint) {
        if (videoImage != null) {
            canvas.drawBitmap(videoImage, null, videoRectF, paint);
        }
    }

    /**
     * Uses the rectangle fixed by init. Before init it is the empty (0,0,0,0) rectangle, which
     * contains no point, so the result is false.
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

    /**
     * Only stores the value. The drawn and tappable rectangles move only on the next init.
     */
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

    public int getRotateNumber() {
        return rotateNumber;
    }

    public void setRotateNumber(int rotateNumber) {
        this.rotateNumber = rotateNumber;
    }
}
