/*
 * Draws one number tile: a rounded rectangle, the number centred in it, and an optional coin icon
 * in the top-right corner. setTileRectF copies the bounds and by default also moves the text
 * anchor to match. One Paint serves both the fill and the text, and its color is set again before
 * each part is drawn.
 */
package minesweeper.Button.Mines.dropnumber;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class DrawableTileDn {
    private final RectF rectF;
    private final Paint paint;

    private Rect coinRect;

    private float rx = 10.0f, ry = 10.0f;
    private int color = 0xffeee4da;
    private String numberText = "2";
    /**
     * Font size in pixels, applied to the paint in the constructor and again by setTextSize.
     */
    private int textSize = 10 * 10;
    private float textX;
    private float textY;
    private int textColor = 0xff776e65;
    private int x;
    private int y;
    private int value;

    private Drawable coinImage;

    public DrawableTileDn() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
        this.paint.setTextSize(textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.rectF = new RectF();
    }

    /**
     * The coin rectangle is created on the first draw that has a coin and is then recomputed on
     * every draw from the current bounds, so the icon follows the tile as it moves.
     */
    public void onDraw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawRoundRect(rectF, rx, ry, paint);

        paint.setColor(textColor);
        canvas.drawText(numberText, textX, textY, paint);

        if (null != coinImage) {
            if (null == coinRect) {
                this.coinRect = new Rect();
            }
            int width = (int) (rectF.right - rectF.left);
            int coinSize = (int) (width * 0.45f);
            coinRect.left = (int) (rectF.right - coinSize - (int) (width * 0.01f));
            coinRect.top = (int) (rectF.top + (int) (width * 0.01f));
            coinRect.right = coinRect.left + coinSize;
            coinRect.bottom = coinRect.top + coinSize;

            coinImage.setBounds(coinRect);
            coinImage.draw(canvas);
        }
    }

    public void setTileRectF(RectF tileRectF) {
        setTileRectF(tileRectF.left, tileRectF.top, tileRectF.right, tileRectF.bottom, true);
    }

    public void setTileRectF(RectF tileRectF, boolean setTextXY) {
        setTileRectF(tileRectF.left, tileRectF.top, tileRectF.right, tileRectF.bottom, setTextXY);
    }

    /**
     * The text sits at the horizontal centre, with its baseline 1.9/3 of the height down. Example:
     * top 0 and bottom 90 give textY 57. Passing false moves the tile but leaves the text where it
     * was.
     */
    public void setTileRectF(float left, float top, float right, float bottom, boolean setTextXY) {
        this.rectF.left = left;
        this.rectF.top = top;
        this.rectF.right = right;
        this.rectF.bottom = bottom;

        if (setTextXY) {
            textX = left + (right - left) / 2.0f;
            textY = top + 1.9f * (bottom - top) / 3.0f;
        }
    }

    /**
     * Returns a copy, so callers cannot change the tile's bounds through it.
     */
    public RectF getTileRectF() {
        return new RectF(this.rectF);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setRxRy(float rx, float ry) {
        this.rx = rx;
        this.ry = ry;
    }

    public void setNumberText(String numberText) {
        this.numberText = numberText;
    }

    /**
     * Also updates the paint, because onDraw does not apply the size again.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        this.paint.setTextSize(textSize);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Drawable getCoinImage() {
        return coinImage;
    }

    public void setCoinImage(Drawable coinImage) {
        this.coinImage = coinImage;
    }

    public boolean hasCoin() {
        return null != coinImage;
    }

    /**
     * Null until the tile has been drawn once with a coin.
     */
    public Rect getCoinRect() {
        return coinRect;
    }
}
