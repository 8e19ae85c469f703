/*
 * Sets up a game screen by sizing the layout from the view, loading a saved model snapshot or
 * starting a fresh field, then building a drawable field from the model and handing it to both the
 * activity and the view. build() must run after the view has been measured, since buildField reads
 * the width and height it stores. The view is flagged initialized only after everything is
 * attached.
 */
package minesweeper.Button.Mines.dropnumber;

import Dalmelix.Button.Mines.R;

import android.graphics.RectF;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;

public class BuilderDn {

    private final DropNumberActivity activityDn;
    private final ViewDn viewDn;
    private final FieldDnType fieldType;
    private float widthPixels;
    private float heightPixels;

    public BuilderDn(DropNumberActivity activityDn, ViewDn viewDn, FieldDnType fieldType) {
        this.activityDn = activityDn;
        this.viewDn = viewDn;
        this.fieldType = fieldType;
    }

    public void build() {
        // Cached here because buildField derives every size from them; a zero width gives
        // zero-size tiles.
        widthPixels = this.viewDn.getWidth();
        heightPixels = this.viewDn.getHeight();
        // reset the view
        viewDn.reset();
        viewDn.setActivityDn(activityDn);
        ModelDn modelDn;
        // IF there is loaded snapshot
        final boolean isSnapshotLoaded = activityDn.loadModelSnapshot();
        // The singleton is fetched only after the snapshot load attempt, and a fresh field is
        // created only when nothing was loaded.
        modelDn = ModelDn.getInstance();
        if (!isSnapshotLoaded) {
            // creates a new playing field
            modelDn.createField(fieldType);
            // starts the game
            modelDn.startGame();
        } else {
            // A restored game with no moving tile gets a new top tile.
            if (modelDn.getMovingTile() == null){
                modelDn.addTopTile();
            }
        }
        // passes the model to activity
        activityDn.setModelDn(modelDn);
        // creates drawable field
        DrawableFieldDn drawableFieldDn = new DrawableFieldDn();
        // passes activity for it
        drawableFieldDn.setActivityDn(activityDn);
        // fills on it tiles, parameters, etc.
        buildField(drawableFieldDn, modelDn, activityDn);
        activityDn.setFieldDn(drawableFieldDn);
        // sets the field colors
        activityDn.setFieldDnColors(drawableFieldDn);
        // sets field
        viewDn.setFieldDn(drawableFieldDn);
        // marks the view as initialized
        viewDn.setInitialized(true);
    }

    private void buildField(DrawableFieldDn drawableFieldDn, ModelDn modelDn, DropNumberActivity context) {
        // playing field width
        final float fieldW = widthPixels - 0.0f;
        // Always 5, used for both corner radii.
        final float round = Math.max(5.0f, 0.0f);
        // round field
        drawableFieldDn.setRxRy(round, round);
        // tile number on width and height
        final int tileNumberX = modelDn.getFieldWidth();
        // Worked example: width 1000 and 5 columns give delta 20 (a tenth of a column) and
        // tileSize (1000 - 6*20)/5 = 176, and 6 rows give a framed height of 6*196 + 20 = 1196.
        final int tileNumberY = modelDn.getFieldHeight();
        // indent between tiles
        final float delta = (fieldW / tileNumberX) / 10;
        // size of one tile
        final float tileSize = (fieldW - delta * (tileNumberX + 1)) / tileNumberX;

        // height of the playing field with frames
        final float fieldHFrames = (delta + tileSize) * tileNumberY + delta;
        // copy parameters
        drawableFieldDn.setTilesWidthNumber(tileNumberX);
        drawableFieldDn.setTilesHeightNumber(tileNumberY);
        drawableFieldDn.setTileDx(delta);
        drawableFieldDn.setTileSize(tileSize);
        // Truncated to int, so 176 * 0.4 = 70.4 becomes 70.
        drawableFieldDn.setTextSize((int)(tileSize * 0.4f));
        float fieldStartX = 0;
        drawableFieldDn.setFieldStartX(fieldStartX);
        // The field is pinned to the bottom edge of the view; if the view is shorter than the
        // framed height, the start goes negative and the top rows lie above the view.
        float fieldStartY = heightPixels - fieldHFrames;
        RectF fieldRectF = new RectF();
        fieldRectF.left = fieldStartX;
        fieldRectF.top = fieldStartY;
        fieldRectF.right = fieldW + fieldStartX;
        fieldRectF.bottom = fieldHFrames + fieldStartY;
        drawableFieldDn.setFieldRectF(fieldRectF);
        drawableFieldDn.setFieldStartY(fieldStartY);
        drawableFieldDn.setPrimaryColor(context.getResources()
                .getColor(R.color.dropPuzzleTextColor));
        // Set to 70% of a tile, 123.2 for the 176 tile.
        viewDn.setSwipeDelta(tileSize * 0.7f);

        // Палитра
        final int[][] palettes = new int[][]{
                context.getResources().getIntArray(R.array.block2048Palette2),
                context.getResources().getIntArray(R.array.block2048Palette1),
                context.getResources().getIntArray(R.array.block2048Palette3),
                context.getResources().getIntArray(R.array.block2048Palette4),
                context.getResources().getIntArray(R.array.block2048Palette5)
        };
        drawableFieldDn.setPalettes(palettes);
        int startIdx = MinesweeperPreferenceManager.getPaletterIndex(context);
        // A stored palette index outside the five palettes falls back to the first.
        if (startIdx < 0 || startIdx >= palettes.length) startIdx = 0;
        drawableFieldDn.setCurrentPalette(startIdx);

        // These colors are read only after the current palette is chosen.
        drawableFieldDn.setFieldColor(drawableFieldDn.getColor(DrawableFieldDn.COLOR_FIELD_INDEX));

        drawableFieldDn.setBackgroundTileColor(drawableFieldDn.getColor(DrawableFieldDn.COLOR_BACKGROUND_TILE_INDEX));
        // Syncs the field with the model
        drawableFieldDn.sync(modelDn);
    }
}
