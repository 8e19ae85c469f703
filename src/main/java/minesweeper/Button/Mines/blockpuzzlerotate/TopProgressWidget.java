/*
 * Draws a progress bar with a box image at its right end and a star riding the right edge of the
 * fill. The caller sets x and y, then calls init, which loads the images and lays out the bar from
 * the box bitmap's size. init also creates the widget's own Paint and resets progress to 0.
 * setProgress(int) clamps the percentage, opens the box from 80 up, resizes the fill, moves the
 * star, and asks the controller for the claim-coin dialog at exactly 99. onDraw draws the bar,
 * then the box, then the star, and nothing before init.
 */
package minesweeper.Button.Mines.blockpuzzlerotate;

import Dalmelix.Button.Mines.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class TopProgressWidget {
    private final BlockPuzzleActivity controller;
    private final float rectPixLength;
    private final float height;
    private final float width;

    private final int whiteColor = Color.WHITE;
    private final int barBackgroundColor = Color.rgb(0x53, 0x26, 0x00);
    private final int barForegroundColor = Color.rgb(0xFF, 0xAF, 0x08);

    private Bitmap boxImage;
    private Bitmap boxOpenImage;
    private Bitmap starImage;
    private final RectF starRect = new RectF();
    private boolean initialized = false;

    private int progressPercent;

    private float x;
    private float y;
    private boolean boxOpen;

    private final RectF barRect = new RectF();
    private final RectF barFRect = new RectF();

    private float starImageX;
    private float starImageY;
    private float boxImageX;
    private float boxImageY;

    private float barX;
    private float barY;
    private float barWidth;
    private float barHeight;
    private float barRxy;

    private float barFX;
    private float barFY;
    private float barFWidth;
    private float barFHeight;
    private float barFRxy;

    private float starSize;
    private float starSizeHalf;

    private Paint paint;

    public TopProgressWidget(BlockPuzzleActivity controller, float rectPixLength) {
        this.controller = controller;
        this.rectPixLength = rectPixLength;
        this.height = rectPixLength;
        // With rectPixLength 100 the widget is 1000 by 100 and the star is 95 square.
        this.width = rectPixLength*10.0f;
        this.starSize = rectPixLength*0.95f;
        this.starSizeHalf = starSize*0.5f;
    }

    public void init() {
        boxImage = BlockPuzzleActivity.getBitmap(R.drawable.ys_box, (int)rectPixLength, controller);
        boxOpenImage = BlockPuzzleActivity.getBitmap(R.drawable.ys_box_open, (int)rectPixLength, controller);
        starImage = BitmapFactory.decodeResource(controller.getResources(), R.drawable.ys_progress_star_24dp);
        barHeight = getHeight()*0.3f;
        // The bar stops half a box width short of the right edge, so the box image covers its end.
        barWidth = getWidth() - boxImage.getWidth()*0.5f;
        barX = getX();
        // Bar is 30% of the height, centred vertically. Height 100 gives a 30-high bar starting at
        // y+35 with radius 15.
        barY = getY() + (getHeight() - barHeight)*0.5f;
        barRxy = barHeight*0.5f;
        barRect.set(barX, barY, barX + barWidth, barY + barHeight);
        // The fill track is 98% of the bar width and half its height, centred inside it. Height
        // 100 gives a 15-high track with radius 7.5.
        barFWidth = barWidth*0.98f;
        barFHeight = barHeight*0.5f;
        barFX = barX + (barWidth - barFWidth)*0.5f;
        barFY = barY + (barHeight - barFHeight)*0.5f;
        barFRxy = barFHeight*0.5f;
        barFRect.set(barFX, barFY, barFX + barFWidth, barFY + barFHeight);
        boxImageX = getX() + getWidth() - boxImage.getWidth();
        // Places the box so that 65% of its height sits above the bar's centre line.
        boxImageY = barY + barHeight*0.5f - boxImage.getHeight()*0.65f;
        starImageX = barFX;
        // Star centre sits at 45% of the height. Its x is overwritten by each progress update.
        starImageY = getY() + getHeight()*0.45f;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The int overload runs here, closing the box, emptying the fill and putting the star at
        // the left. It must follow the layout above because it reads barFX, barFY and barFWidth.
        setProgress(0);
        initialized = true;
    }

    public void onDraw(Canvas canvas) {
        if (!initialized) {
            return;
        }
        drawBar(canvas);
        drawBoxImage(canvas);
        drawStar(canvas);
    }

    private void drawBar(Canvas canvas) {
        paint.setColor(barBackgroundColor);
        canvas.drawRoundRect(barRect, barRxy, barRxy, paint);
        paint.setColor(barForegroundColor);
        canvas.drawRoundRect(barFRect, barFRxy, barFRxy, paint);
    }

    private void drawStar(Canvas canvas) {
        // The star is hidden at 0 and at 100, and shown only from 1 to 99.
        if (progressPercent <= 0 || progressPercent > 99) {
            return;
        }
        paint.setColor(whiteColor);
        starRect.set(starImageX - starSizeHalf, starImageY - starSizeHalf, starImageX + starSizeHalf, starImageY + starSizeHalf);
        canvas.drawBitmap(starImage, null, starRect, paint);
    }

    private void drawBoxImage(Canvas canvas) {
        paint.setColor(whiteColor);
        if (isBoxOpen()) {
            canvas.drawBitmap(boxOpenImage, boxImageX, boxImageY, paint);
        } else {
            canvas.drawBitmap(boxImage, boxImageX, boxImageY, paint);
        }
    }

    /**
     * Takes a fraction and clamps it to 0..1. The fill's right edge is barFX plus that share of
     * barFWidth; for example, 0.5 with a 900 track ends 450 past barFX, and the star is centred
     * there.
     */
    private void setProgress(float percent01) {
        if (percent01 < 0) {
            percent01 = 0;
        }
        if (percent01 > 1.0f) {
            percent01 = 1.0f;
        }
        barFRect.set(barFX, barFY, barFX + percent01*barFWidth, barFY + barFHeight);
        starImageX = barFRect.right;
    }

    /**
     * Values below 0 become 0 and values above 100 become 100 before anything else uses them.
     */
    public void setProgress(int progressPercent) {
        if (progressPercent < 0) {
            progressPercent = 0;
        } else if (progressPercent > 100) {
            progressPercent = 100;
        }
        this.progressPercent = progressPercent;
        final int BOX_OPEN_PERCENTS = 80;
        // The box is shown open from 80 percent on and closed below it.
        setBoxOpen(progressPercent >= BOX_OPEN_PERCENTS);
        setProgress(progressPercent/100.0f);
        // Fires on every call that lands on 99, not just the first.
        if (this.progressPercent == 99) {
            controller.showClaimCoinDialog();
        }
    }

    public boolean isBoxOpen() {
        return boxOpen;
    }

    /**
     * setProgress overwrites this flag on each call.
     */
    public void setBoxOpen(boolean boxOpen) {
        this.boxOpen = boxOpen;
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
}
