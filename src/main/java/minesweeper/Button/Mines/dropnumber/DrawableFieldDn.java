/*
 * Lays out and paints a column-based field of number tiles on an Android Canvas: striped column
 * backgrounds, tiles built from a model, a falling block, queued tile animations and coin
 * animations. All geometry comes from fieldStartX/Y, tileSize and tileDx, so these must be set
 * before sync, drawing or hit tests; cell (x, y) starts at start + (x+1)*tileDx + x*tileSize. sync
 * rebuilds the tile list from the model. Each onDraw frame either drives the moving-down block or
 * advances the queued animation steps, and tells the activity when none remain. Tile colors come
 * from the palette picked by setCurrentPalette, indexed by the power of two of the tile value.
 */
package minesweeper.Button.Mines.dropnumber;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import minesweeper.Button.Mines.dropnumber.animationsteps.CoinAnimation;

public class DrawableFieldDn {
    /**
     * Slots in a palette array. Tile colors start at slot 2 and come in fill/text pairs:
     * getColorIndex returns the fill slot and the text color is read from the next slot.
     */
    public static final int COLOR_FIELD_INDEX = 0;
    public static final int COLOR_BACKGROUND_TILE_INDEX = 1;
    public static final int COLOR_TILE_START_INDEX = 2;
    /**
     * getTouchColumn returns a single shared instance of this, so each call overwrites the values
     * a caller got from the previous call.
     */
    public static class TouchResult {
        private ActionsDn action;
        private int yIndex;

        public ActionsDn getAction() {
            return action;
        }

        public void setAction(ActionsDn action) {
            this.action = action;
        }

        public int getYIndex() {
            return yIndex;
        }

        public void setYIndex(int yIndex) {
            this.yIndex = yIndex;
        }
    }

    /**
     * Holds up to two moving tiles and one appearing tile for a cell; it counts as empty only when
     * all three are null.
     */
    private static class AnimatedCell {
        private MovingTileDn tile1;
        private MovingTileDn tile2;
        private AppearTileDn appearTile;

        public AnimatedCell() {
            this.clear();
        }

        public void clear() {
            tile1 = null;
            tile2 = null;
            appearTile = null;
        }

        public boolean isEmpty() {
            return null == tile1 && null == tile2 && null == appearTile;
        }

        public MovingTileDn getTile1() {
            return tile1;
        }

        public void setTile1(MovingTileDn tile1) {
            this.tile1 = tile1;
        }

        public MovingTileDn getTile2() {
            return tile2;
        }

        public void setTile2(MovingTileDn tile2) {
            this.tile2 = tile2;
        }

        public AppearTileDn getAppearTile() {
            return appearTile;
        }

        public void setAppearTile(AppearTileDn appearTile) {
            this.appearTile = appearTile;
        }
    }

    private final Paint fieldBackgroundPaint;
    private final RectF fieldRectF;
    /**
     * Scratch rectangle reused by both background painters, so its contents are only meaningful
     * within one draw call.
     */
    private final RectF tileRectF;
    /**
     * Scratch rectangle for column hit testing in getTouchColumn.
     */
    private final RectF columnsRectF;

    private final TouchResult touchResult;
    private final List<AnimatedTileDn> animationSteps;
    private final List<DrawableTileDn> tiles;
    private final List<CoinAnimation> coinAnimation;
    /**
     * Refilled on each coin pass; drawing iterates this copy rather than coinAnimation, so changes
     * made to coinAnimation during the pass do not disturb the loop.
     */
    private final List<CoinAnimation> coinAnimationToDraw;

    private int[][] palettes;
    /**
     * Null until setCurrentPalette picks a valid index; until then getColor and getTextColor
     * return their fallbacks.
     */
    private int[] currentPalette;

    /**
     * Gap between neighbouring tiles, which also appears before the first tile; tileSize + tileDx
     * is the pitch used to map pixels to cells.
     */
    private float tileDx;
    private float tileSize;

    private float fieldStartX;
    private float fieldStartY;

    /**
     * Defaults used until the setters replace them; fieldColor matches the fallback in getColor.
     */
    private int fieldColor = 0xffbbada0;
    private int primaryColor;
    private int backgroundTileColor = 0xffd6cdc4;
    private int lineColor1 = 0xfffee994;
    private int lineColor2 = 0xfffeeeaf;

    private float rx = 10.0f, ry = 10.0f;

    private int textSize;

    /**
     * Cleared by onDraw once a frame passes with no animation steps.
     */
    private boolean animation;

    private DropNumberActivity activityDn;

    private int tilesWidthNumber;
    private int tilesHeightNumber;

    private MovingDownBlock movingDownBlock;
    /**
     * Input waiting for the moving-down block; onDraw takes it and clears it, so each event
     * reaches the block on one frame only.
     */
    private ActionsDn movingDownInputEvent;
    private boolean movingDownAnimation;

    public DrawableFieldDn() {
        this.fieldBackgroundPaint = new Paint();
        this.fieldBackgroundPaint.setAntiAlias(true);
        this.fieldBackgroundPaint.setStyle(Paint.Style.FILL);
        this.fieldBackgroundPaint.setColor(fieldColor);

        this.fieldRectF = new RectF();
        this.tileRectF = new RectF();
        this.columnsRectF = new RectF();

        this.tiles = new ArrayList<>();
        this.animationSteps = new ArrayList<>();
        this.coinAnimation = new ArrayList<>();
        this.coinAnimationToDraw = new ArrayList<>();
        this.touchResult = new TouchResult();
    }

    /**
     * Paints in layers: column stripes first, then the falling block or animation steps, then
     * static tiles, then coins on top. activityDn must be set before the first call, because every
     * frame asks it whether a dialog is shown.
     */
    public void onDraw(Canvas canvas) {
        drawFieldBackground2(canvas);

        final MovingDownBlock movingDown = getMovingDownBlock();
        // While a dialog is shown, the block is drawn idle and no input, animation progress or
        // animationStepDone call takes place, so the game state stays frozen under the dialog.
        if (activityDn.isDialogShown()) {
            if (null != movingDown) {
                movingDown.onDrawIdle(canvas);
            }

            for (DrawableTileDn dt : tiles) {
                dt.onDraw(canvas);
            }
            drawCoinAnimation(canvas);
            return;
        }

        // The pending input is read and cleared before it is processed, so an event set during
        // processing is kept for the next frame.
        if (null != movingDown) {
            setMovingDownAnimation(true);
            ActionsDn movingDownAction = getMovingDownInputEvent();
            setMovingDownInputEvent(null);
            movingDown.processInputEvent(movingDownAction);
            movingDown.onDraw(canvas);
            movingDown.processStateAfterDraw();
        } else {
            // Every step is drawn on each frame, and the list is cleared only when all of them
            // report done, so finished steps keep being drawn until the slowest one ends.
            if (animationSteps.size() > 0) {
                boolean notDoneFlag = false;
                for (AnimatedTileDn at : animationSteps) {
                    at.onDraw(canvas);
                    if (!at.isAnimationDone()) {
                        notDoneFlag = true;
                    }
                }

                if (!notDoneFlag) {
                    animationSteps.clear();
                }
            } else {
                // This branch runs on every frame that has no block and no steps, so the activity
                // is notified once per idle frame and not just once.
                setAnimation(false);
                activityDn.animationStepDone();
            }
        }

        for (DrawableTileDn dt : tiles) {
            dt.onDraw(canvas);
        }
        drawCoinAnimation(canvas);
    }

    /**
     * Null entries are skipped. An animation that reports done gets stepDone on each frame it is
     * still in the list.
     */
    private void drawCoinAnimation(Canvas canvas) {
        if (0 == coinAnimation.size()) {
            return;
        }

        coinAnimationToDraw.clear();
        for (CoinAnimation coins : coinAnimation) {
            if (null != coins) {
                coinAnimationToDraw.add(coins);
            }
        }

        for (CoinAnimation coins : coinAnimationToDraw) {
            coins.onDraw(canvas);
            if (coins.isAnimationDone()) {
                coins.stepDone(activityDn);
            }
        }
    }

    /**
     * Paints the field rectangle, then a rounded cell for each row and column. Example with xStart
     * 0, tileDx 10 and tileSize 100: column 2 starts at 0 + 3*10 + 2*100 = 230.
     */
    private void drawFieldBackground(Canvas canvas) {
        fieldBackgroundPaint.setColor(fieldColor);
        canvas.drawRoundRect(fieldRectF, rx, ry, fieldBackgroundPaint);
        fieldBackgroundPaint.setColor(backgroundTileColor);

        final int columns = tilesWidthNumber;
        final int rows = tilesHeightNumber;
        final float xStart = fieldStartX;
        final float yStart = fieldStartY;

        int n;
        for(int i = 0; i < rows; i++) {
            n = 0;
            while (n < columns) {
                tileRectF.left = xStart + (n+1) * tileDx + n * tileSize;
                tileRectF.top = yStart + (i+1) * tileDx + i * tileSize;
                tileRectF.right = tileRectF.left + tileSize;
                tileRectF.bottom = tileRectF.top + tileSize;

                canvas.drawRoundRect(tileRectF, rx, ry, fieldBackgroundPaint);
                n++;
            }
        }
    }

    /**
     * Draws one vertical stripe per column, covering all rows. Each stripe is one tileDx wider
     * than a tile and shifted left by half a gap, so neighbouring stripes meet. Example with
     * fieldStartX 0, tileDx 10 and tileSize 100: column 0 spans 5 to 115 and column 1 spans 115 to
     * 225. The row count comes from setTilesHeightNumber, which sync does not set.
     */
    private void drawFieldBackground2(Canvas canvas) {
        final int columns = tilesWidthNumber;
        final int rows = tilesHeightNumber;
        final float delta = tileDx * 0.5f;
        final float xStart = fieldStartX - delta;
        final float yStart = fieldStartY;

        int n;
        for(int i = 0; i < columns; i++) {
            n = i + 1;
            tileRectF.left = xStart + n * tileDx + i * tileSize;
            tileRectF.top = yStart + delta;
            tileRectF.right = tileRectF.left + tileSize + tileDx;
            tileRectF.bottom = tileRectF.top + tileSize * rows + tileDx * rows;

            // Columns numbered 1, 3 and 5 get lineColor1 and the even ones get lineColor2.
            fieldBackgroundPaint.setColor( n % 2 == 0 ? lineColor2 : lineColor1);
            canvas.drawRoundRect(tileRectF, rx, ry, fieldBackgroundPaint);
        }
    }

    /**
     * Always returns None, whatever the coordinates.
     */
    public ActionsDn onTouchDownEvent(float x, float y) {
        return ActionsDn.None;
    }

    /**
     * Computes the row from y and the column from x. Example with pitch 110: an offset y - yStart
     * of 250 gives yIndex 2. The cast truncates toward zero, so an offset of -50 also gives 0.
     */
    public TouchResult getTouchColumn(float x, float y) {
        final int columns = tilesWidthNumber;
        final float xStart = fieldStartX;
        final float yStart = fieldStartY;

        int yIndex = (int)((y - yStart) / (tileSize + tileDx));
        touchResult.setYIndex(yIndex);
        int n;
        // Each column is tested at the vertical middle of a first-row cell, so only x decides the
        // column; a tap in a gap or outside the columns returns None.
        float yCheck = yStart + tileSize * 0.5f;
        for(int i = 0; i < columns; i++) {
            n = i+1;
            columnsRectF.left = xStart + n * tileDx + i * tileSize;
            columnsRectF.top = yStart;
            columnsRectF.right = columnsRectF.left + tileSize;
            columnsRectF.bottom = columnsRectF.top + tileSize;

            if (columnsRectF.contains(x, yCheck)) {
                // Only columns 1 to 5 map to actions; a wider field falls through to None for
                // columns past the fifth.
                if (n == 1) {
                    touchResult.setAction(ActionsDn.TouchDownColumn1);
                    return touchResult;
                } else if (n == 2) {
                    touchResult.setAction(ActionsDn.TouchDownColumn2);
                    return touchResult;
                } else if (n == 3) {
                    touchResult.setAction(ActionsDn.TouchDownColumn3);
                    return touchResult;
                } else if (n == 4) {
                    touchResult.setAction(ActionsDn.TouchDownColumn4);
                    return touchResult;
                } else if (n == 5) {
                    touchResult.setAction(ActionsDn.TouchDownColumn5);
                    return touchResult;
                }
            }
        }

        touchResult.setAction(ActionsDn.None);
        return touchResult;
    }

    /**
     * Rebuilds the tile list from scratch, adding tiles only for values above zero. It updates the
     * column count but not the row count.
     */
    public void sync(ModelDn model) {
        clearDrawableTiles();

        final float sX = fieldStartX;
        final float sY = fieldStartY;
        final int width = model.getFieldWidth();
        final int height = model.getFieldHeight();

        setTilesWidthNumber(width);

        int tileValue;
        // One rectangle is shared by all tiles; this works because DrawableTileDn.setTileRectF
        // copies the coordinates.
        RectF rectF = new RectF();
        boolean hasCoin;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                tileValue = model.getFieldTileValue(x,y);
                hasCoin = model.hasFieldTileCoin(x, y);
                if (tileValue > 0) {
                    addDrawableTile(formDrawableTile(rectF, x, y, sX, sY, tileValue, hasCoin));
                }
            }
        }
    }

    public DrawableTileDn formDrawableTile(RectF rectF, int x, int y, float sX, float sY, int tileValue) {
        return formDrawableTile(rectF, x, y, sX, sY, tileValue, false);
    }

    public DrawableTileDn formDrawableTile(RectF rectF, int x, int y, float sX, float sY, int tileValue, boolean hasCoin) {
        DrawableTileDn tile = new DrawableTileDn();

        formTileRectF(rectF, x, y, sX, sY);

        tile.setX(x);
        tile.setY(y);

        tile.setTileRectF(rectF);
        tile.setRxRy(rx, ry);
        tile.setValue(tileValue);

        // Values above 8192 get 70% of the text size, so longer numbers fit. Example: textSize 40
        // gives 28 for 16384.
        int tSize = tileValue <= 8192 ? textSize : (int)(textSize * 0.7f);
        tile.setTextSize(tSize);
        tile.setNumberText(String.valueOf(tileValue));

        // Example: value 8 gives fill slot 6 and text slot 7.
        int cI = getColorIndex(tileValue);
        tile.setTextColor(getTextColor(cI+1));
        tile.setColor(getColor(cI));

        if (hasCoin) {
            // A coin tile needs activityDn to supply the image.
            tile.setCoinImage(activityDn.getCoinImage());
        }
        return tile;
    }

    public int getTileColor(int value) {
        return getColor(getColorIndex(value));
    }

    /**
     * Slot = 2*(trailing zeros - 1) + 2, so 2 maps to 2, 4 to 4 and 8 to 6. A value that is not a
     * power of two shares a slot with its lowest set bit; 6 maps like 2, and 1 maps to slot 0.
     */
    private int getColorIndex(int tileValue) {
        return  (Integer.numberOfTrailingZeros(tileValue) - 1) * 2 + COLOR_TILE_START_INDEX;
    }

    /**
     * Writes the cell bounds into the caller's rectangle, using the same layout as the background
     * grid.
     */
    private void formTileRectF(RectF tileRectF, int x, int y, float startX, float startY) {
        tileRectF.left = startX + (x + 1) * tileDx + x * tileSize;
        tileRectF.top = startY + (y + 1) * tileDx + y * tileSize;
        tileRectF.right = tileRectF.left + tileSize;
        tileRectF.bottom = tileRectF.top + tileSize;
    }

    /**
     * Uses the same placement as DrawableTileDn.onDraw: a square of 45% of the tile width at the
     * top-right corner, inset by 1%. Example with tileSize 100: the coin is 45 px, with its right
     * edge 1 px inside the tile.
     */
    public Rect getCoinRect(int x, int y) {
        RectF tileRect = new RectF();
        tileRect.left = fieldStartX + (x + 1) * tileDx + x * tileSize;
        tileRect.top = fieldStartY + (y + 1) * tileDx + y * tileSize;
        tileRect.right = tileRect.left + tileSize;
        tileRect.bottom = tileRect.top + tileSize;

        Rect res = new Rect();
        int width = (int)(tileRect.right - tileRect.left);
        int coinSize = (int)(width * 0.45f);
        res.left = (int)(tileRect.right - coinSize - (int)(width * 0.01f));
        res.top = (int)(tileRect.top + (int)(width * 0.01f));
        res.right = res.left + coinSize;
        res.bottom = res.top + coinSize;
        return res;
    }

    /**
     * Moves only the horizontal edges; top and bottom are left unchanged.
     */
    public void shiftTileRectToX(RectF mRectF, int newX) {
        mRectF.left = fieldStartX + (newX + 1) * tileDx + newX * tileSize;
        mRectF.right = mRectF.left + tileSize;
    }

    /**
     * Sets the target rectangle from toX/toY and picks a delta from the move type. With tileSize
     * 80: MovingDown gets 1; a one-cell swipe gets 8 and a longer one 40. A swipe of zero cells
     * leaves delta unchanged.
     */
    public void formMovingTile(MovingTileDn mTile) {
        RectF moveRectF = new RectF();
        formTileRectF(moveRectF, mTile.getToX(), mTile.getToY(), fieldStartX, fieldStartY);
        mTile.setToRectF(moveRectF);

        switch (mTile.getSwipe()) {
            case MovingDown:
                mTile.setDelta(tileSize / 80.0f);
                break;
            case SwipeDown:
            case SwipeUp:
                int diffUD = Math.abs(mTile.getToY() - mTile.getY());
                if (diffUD > 0) {
                    if (diffUD == 1) {
                        mTile.setDelta(tileSize / 10.0f);
                    } else {
                        mTile.setDelta(tileSize / 2.0f);
                    }
                }
                break;
            case SwipeLeft:
            case SwipeRight:
                int diffLR = Math.abs(mTile.getToX() - mTile.getX());
                if (diffLR > 0) {
                    if (diffLR == 1) {
                        mTile.setDelta(tileSize / 10.0f);
                    } else {
                        mTile.setDelta(tileSize / 2.0f);
                    }
                }
                break;
        }
    }

    public void addAnimationStep(AnimatedTileDn aTile) {
        animationSteps.add(aTile);
    }

    /**
     * Maps a moving tile to a cell using its horizontal centre and a point 10% of its height above
     * its bottom edge. Example with pitch 110: a point at offset 320 gives row 2.
     */
    public void countFieldTileXY(MovingTileDn movingDownMovingTile, Point movingDownPoint) {
        final RectF rectF = movingDownMovingTile.getMovingRectF();
        float x = rectF.left + (rectF.right - rectF.left) * 0.5f;
        float y = rectF.bottom - (rectF.bottom - rectF.top) * 0.1f;
        movingDownPoint.x = (int) ((x - fieldStartX) / (tileSize + tileDx));
        movingDownPoint.y = (int)((y - fieldStartY) / (tileSize + tileDx));
    }

    /**
     * Same as countFieldTileXY, but the probe sits 10% below the bottom edge, so it finds the cell
     * the tile is about to enter. Example with height 100 and bottom at offset 325: the probe at
     * 335 gives row 3, while countFieldTileXY gives row 2.
     */
    public void countFieldTileXNextY(MovingTileDn movingDownMovingTile, Point movingDownPoint) {
        final RectF rectF = movingDownMovingTile.getMovingRectF();
        float x = rectF.left + (rectF.right - rectF.left) * 0.5f;
        float y = rectF.bottom + (rectF.bottom - rectF.top) * 0.1f;
        movingDownPoint.x = (int) ((x - fieldStartX) / (tileSize + tileDx));
        movingDownPoint.y = (int)((y - fieldStartY) / (tileSize + tileDx));
    }

    public void setActivityDn(DropNumberActivity activityDn) {
        this.activityDn = activityDn;
    }

    public void setPalettes(int[][] palettes) {
        this.palettes = palettes;
    }

    /**
     * An index out of range, or a call made before palettes are set, keeps the current palette.
     */
    public void setCurrentPalette(int i) {
        if (null != palettes && i >= 0 && i < palettes.length) {
            this.currentPalette = palettes[i];
        }
    }

    /**
     * Falls back to the default field color when there is no palette or cI is out of range.
     */
    public int getColor(int cI) {
        int color = 0xffbbada0;
        if (null != currentPalette && cI >= 0 && cI < currentPalette.length) {
            color = currentPalette[cI];
        }
        return color;
    }

    /**
     * Falls back to -1, which as an ARGB int is opaque white.
     */
    public int getTextColor(int cI) {
        int color = -1;
        if (null != currentPalette && cI >= 0 && cI < currentPalette.length) {
            color = currentPalette[cI];
        }
        return color;
    }

    public void addDrawableTile(DrawableTileDn dt) {
        tiles.add(dt);
    }

    public void clearDrawableTiles() {
        tiles.clear();
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    public void setTilesWidthNumber(int tilesWidthNumber) {
        this.tilesWidthNumber = tilesWidthNumber;
    }

    public void setTilesHeightNumber(int tilesHeightNumber) {
        this.tilesHeightNumber = tilesHeightNumber;
    }

    public RectF getFieldRectF() {
        return fieldRectF;
    }

    /**
     * Copies the four edges, so the caller's rectangle is not kept.
     */
    public void setFieldRectF(RectF fieldRectF) {
        this.fieldRectF.left = fieldRectF.left;
        this.fieldRectF.top = fieldRectF.top;
        this.fieldRectF.right = fieldRectF.right;
        this.fieldRectF.bottom = fieldRectF.bottom;
    }

    public void setFieldRectF(float left, float top, float right, float bottom) {
        this.fieldRectF.left = left;
        this.fieldRectF.top = top;
        this.fieldRectF.right = right;
        this.fieldRectF.bottom = bottom;
    }

    public void setRxRy(float rx, float ry) {
        this.rx = rx;
        this.ry = ry;
    }

    public float getTileDx() {
        return tileDx;
    }

    public void setTileDx(float tileDx) {
        this.tileDx = tileDx;
    }

    public float getTileSize() {
        return tileSize;
    }

    public void setTileSize(float tileSize) {
        this.tileSize = tileSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public float getFieldStartX() {
        return fieldStartX;
    }

    public void setFieldStartX(float fieldStartX) {
        this.fieldStartX = fieldStartX;
    }

    public float getFieldStartY() {
        return fieldStartY;
    }

    public void setFieldStartY(float fieldStartY) {
        this.fieldStartY = fieldStartY;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setFieldColor(int fieldColor) {
        this.fieldColor = fieldColor;
    }

    public void setBackgroundTileColor(int backgroundTileColor) {
        this.backgroundTileColor = backgroundTileColor;
    }

    public MovingDownBlock getMovingDownBlock() {
        return movingDownBlock;
    }

    public void setMovingDownBlock(MovingDownBlock movingDownBlock) {
        this.movingDownBlock = movingDownBlock;
    }

    public ActionsDn getMovingDownInputEvent() {
        return movingDownInputEvent;
    }

    public void setMovingDownInputEvent(ActionsDn movingDownInputEvent) {
        this.movingDownInputEvent = movingDownInputEvent;
    }

    public boolean isMovingDownAnimation() {
        return movingDownAnimation;
    }

    public void setMovingDownAnimation(boolean movingDownAnimation) {
        this.movingDownAnimation = movingDownAnimation;
    }

    public void setLineColor1(int lineColor1) {
        this.lineColor1 = lineColor1;
    }

    public void setLineColor2(int lineColor2) {
        this.lineColor2 = lineColor2;
    }

    public void addCoinAnimation(CoinAnimation ca) {
        coinAnimation.add(ca);
    }

    public void removeCoinAnimation(CoinAnimation ca) {
        coinAnimation.remove(ca);
    }

    public void clearCoinAnimation() {
        coinAnimation.clear();
    }
}
