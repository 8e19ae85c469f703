/*
 * Starts a new 2048 game and lays out its board from the screen size. build reads the display
 * metrics first, because buildField needs them, then resets the view and prepares the shared
 * Model2048 instance: it clears undo and added-tile data, creates a field of the chosen type,
 * allows one undo step and starts the game. A new DrawableField2048 is given all its geometry,
 * icons, fonts and colours by buildField, then handed to both the activity and the view. The view
 * is marked initialized only after that.
 */
package minesweeper.Button.Mines.block2048;

import Dalmelix.Button.Mines.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.blockpuzzlerotate.BlockPuzzleActivity;

public class Builder2048 {
    private final Block2048Activity activity2048;
    private final View2048 view2048;
    private float widthPixels;
    private float heightPixels;
    private final Field2048Type fieldType;

    public Builder2048(
            Block2048Activity activity2048,
            View2048 view2048,
            Field2048Type fieldType) {
        this.activity2048 = activity2048;
        this.view2048 = view2048;
        this.fieldType = fieldType;
    }

    public void build() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity2048.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthPixels = displaymetrics.widthPixels;
        heightPixels = displaymetrics.heightPixels;

        view2048.reset();
        view2048.setActivity2048(activity2048);

        Model2048 model2048 = Model2048.getInstance();
        model2048.clearUndoData();
        model2048.clearAddedTiles();
        model2048.createField(fieldType);
        model2048.setUndoSize(1);
        model2048.startGame();

        activity2048.setModel2048(model2048);

        DrawableField2048 drawableField2048 = new DrawableField2048();
        buildField(drawableField2048, model2048, activity2048);
        drawableField2048.setBlock2048Activity(activity2048);

        activity2048.setField2048(drawableField2048);
        view2048.setField2048(drawableField2048);
        view2048.setInitialized(true);
    }

    private void buildField(DrawableField2048 field, Model2048 model, Block2048Activity activity) {
        // All geometry derives from screen width: on a 1080x1920 screen halfGap is 54, the square
        // board is 972 wide and its top is (1920-972)/2 = 474, centring it vertically.
        float halfGap = widthPixels / 20.0f;
        float fieldSize = widthPixels - halfGap * 2;
        float yTopPos = (heightPixels - fieldSize) / 2.0f;

        RectF fieldRectF = new RectF();
        fieldRectF.left = halfGap;
        fieldRectF.top = yTopPos;
        fieldRectF.right = fieldRectF.left + fieldSize;
        fieldRectF.bottom = fieldRectF.top + fieldSize;

        field.setFieldRectF(fieldRectF);

        // Corner radius is a fifth of the margin but at least 5 px; 54 gives 10.8.
        float rxy = Math.max(5.0f, halfGap / 5);
        field.setRxRy(rxy, rxy);

        int fieldSizeRaw = model.getFieldSize();
        // The gap between tiles is a tenth of board/tiles, and tiles fill the rest after n+1 gaps;
        // for a 972 board with 4 tiles the gap is 24.3 and each tile is (972 - 5*24.3)/4 =
        // 212.625, with text size 85.
        float oneTileDx = fieldSize / fieldSizeRaw / 10.0f;
        float tileSize = (fieldSize - (fieldSizeRaw + 1) * oneTileDx) / fieldSizeRaw;

        field.setTilesNumber(fieldSizeRaw);
        field.setTileDx(oneTileDx);
        field.setTileSize(tileSize);

        field.setTextSize((int) (tileSize * 0.4f));
        field.setFieldStartX(halfGap);
        field.setFieldStartY(yTopPos);

        // set primary color
        int primaryColor = MinesweeperPreferenceManager.getBlockPuzzleTextColor(activity);
        field.setPrimaryColor(primaryColor);

        int resId = R.drawable.ic_exit_to_app_black_mir_24dp;
        // The exit icon's decoded width sets the common size for the exit and pause bitmaps; the
        // cup is 1.5 times the pause width.
        int bitmapWidth = BitmapFactory.decodeResource(activity.getResources(), resId).getWidth();

        Bitmap bitmap = BlockPuzzleActivity.getBitmap(resId, bitmapWidth, activity);
        float yExitPos = halfGap / 2.0f;
        field.setBitmapExit(bitmap);
        field.setExitPositionXY(yExitPos,yExitPos);

        resId = R.drawable.ic_pause_circle_fill_32px;
        Bitmap bitmap1 = BlockPuzzleActivity.getBitmap(resId, bitmapWidth, activity);
        // for record cup
        bitmapWidth = (int)(bitmap1.getWidth()  * 1.5f);
        resId = R.drawable.ic_prize9;
        Bitmap recordCupBitmap = BlockPuzzleActivity.getBitmap(resId, bitmapWidth, activity);
        float cupWidth = recordCupBitmap.getWidth();
        float cupHeight = recordCupBitmap.getHeight();
        float recordCupXPos = widthPixels / 2.0f - cupWidth / 2.0f;
        float recordCupYPos = yTopPos - halfGap - cupHeight;
        field.setRecordCup(recordCupBitmap);
        field.setRecordCupXY(recordCupXPos, recordCupYPos);

        field.setBitmapPause(bitmap1);
        float pauseXPos = fieldRectF.right - bitmap1.getWidth();
        // The pause icon sits just under the top of the cup, unless that would reach into the exit
        // icon's row; then it moves to the top-right corner at the exit icon's inset.
        float pauseYPos = recordCupYPos + yExitPos;
        if (pauseYPos < yExitPos + bitmap.getHeight()) {
            pauseXPos = widthPixels - yExitPos - bitmap1.getWidth();
            pauseYPos = yExitPos;
        }
        field.setPausePositionXY(pauseXPos, pauseYPos);

        float bitmapWidthF = 1.0f * bitmap1.getWidth(); // like pause button
        bitmapWidth = (int) bitmapWidthF;
        resId = R.drawable.undo_white;
        bitmap1 = BlockPuzzleActivity.getBitmap(resId, bitmapWidth, activity);
        Bitmap changedBitmap = BlockPuzzleActivity.tintImage(bitmap1, primaryColor);
        float undoXPos = halfGap;
        float undoYPos = pauseYPos;
        // Undo uses the pause icon's height; when that is too high, including after the pause
        // fallback above, undo goes below the board instead, at bottom + halfGap.
        if (undoYPos < yExitPos + bitmap.getHeight()) {
            undoYPos = fieldRectF.bottom + halfGap;
        }
        field.setBitmapUndo(changedBitmap);
        field.setUndoPositionXY(undoXPos, undoYPos);
        // The score text ends left of the cup and the record text starts right of it, both on the
        // cup's bottom edge, with a font half the cup's height.
        field.setScoreTextXY(recordCupXPos - yExitPos, recordCupYPos + cupHeight);
        field.setRecordTextXY(recordCupXPos + cupWidth + yExitPos, recordCupYPos + cupHeight);

        field.setScoreFontSize((int)(cupHeight * 0.5f));
        // A swipe registers after 70% of a tile, about 149 px for the tile size above.
        view2048.setSwipeDelta(tileSize * 0.7f); // 70% of tile

        int[][] palettes = new int[][] {
                activity.getResources().getIntArray(R.array.block2048Palette1),
                activity.getResources().getIntArray(R.array.block2048Palette2),
                activity.getResources().getIntArray(R.array.block2048Palette3),
                activity.getResources().getIntArray(R.array.block2048Palette4),
                activity.getResources().getIntArray(R.array.block2048Palette5)
        };
        field.setPalettes(palettes);
        int palIdx = MinesweeperPreferenceManager.getPaletterIndex(activity);
        // Five palettes exist, so a stored index outside 0..4 falls back to the first.
        if (palIdx < 0 || palIdx >= 5) {
            palIdx = 0;
        }
        field.setCurrentPalette(palIdx);

        // Read after setCurrentPalette so the board and empty-tile colours come from the chosen
        // palette.
        int bgColor = field.getColor(DrawableField2048.COLOR_FIELD_INDEX);
        field.setFieldColor(bgColor);
        field.setBackgroundTileColor(field.getColor(DrawableField2048.COLOR_BACKGROUND_TILE_INDEX));

        // Called last, after the field has all its geometry, sizes and colours.
        field.sync(model, false);
    }
}
