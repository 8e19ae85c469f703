/*
 * Draws one 2048 tile as a rounded rectangle with centred number text. A single Paint serves both
 * parts, switching colour between the fill and the text. The tile also stores its value and grid
 * coordinates, which onDraw never reads.
 */
package minesweeper.Button.Mines.block2048;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DrawableTile2048 {
    private RectF rectF;
    private float rx = 10;
    private float ry = 10;
    /**
     * Default colours and text are used until the setters replace them.
     */
    private int color = 0xFFEEE4DA;
    private String numberText = "2";
    private int textSize = 100;
    private int textColor = 0xFF776E65;
    private final Paint paint;
    private float textX;
    private float textY;
    // BACK END relevant
    private int value;
    private int x;
    private int y;

    public DrawableTile2048() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        rectF = new RectF();
    }

    public void onDraw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawRoundRect(rectF, rx, ry, paint);
        paint.setColor(textColor);
        canvas.drawText(numberText, textX, textY, paint);
    }

    public void setTileRectF(RectF rectF) {
        setTileRectF(rectF.left, rectF.top, rectF.right, rectF.bottom, true);
    }

    public void setTileRectF(RectF rectF, boolean adjustTextPos) {
        setTileRectF(rectF.left, rectF.top, rectF.right, rectF.bottom, adjustTextPos);
    }

    /**
     * drawText takes a baseline, so the text's y is placed at 1.9/3 of the height to centre it
     * visually: a tile from 0 to 300 gets its baseline at 190. With adjustTextPos false the text
     * keeps its previous position while the rectangle moves.
     */
    public void setTileRectF(float left, float top, float right, float bottom, boolean adjustTextPos) {
        this.rectF.left = left;
        this.rectF.top = top;
        this.rectF.right = right;
        this.rectF.bottom = bottom;

        if (adjustTextPos) {
            textX = left + (right - left) / 2.0f;
            textY = top + (bottom - top) * 1.9f / 3.0f;
        }
    }

    public RectF getTileRectF() {
        // Returns a copy, so changing the result does not move the tile.
        return new RectF(rectF);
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

    public void setNumberText(String number) {
        numberText = number;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Applied to the paint at once because text size, unlike colour, is not set again in
        // onDraw.
        paint.setTextSize(this.textSize);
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
}
