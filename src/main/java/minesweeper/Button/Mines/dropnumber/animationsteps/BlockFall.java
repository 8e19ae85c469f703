/*
 * Animates the current moving tile dropping straight down its column, then hands off to a merge
 * check. The landing row is found from the model. The model is updated so the tile sits at its
 * landing cell, and a downward moving drawable is queued on the field. The tile's toX and toY are
 * written back so the merge step can find where it landed.
 */
package minesweeper.Button.Mines.dropnumber.animationsteps;

import android.graphics.RectF;

import minesweeper.Button.Mines.dropnumber.ActionsDn;
import minesweeper.Button.Mines.dropnumber.DrawableFieldDn;
import minesweeper.Button.Mines.dropnumber.DrawableTileDn;
import minesweeper.Button.Mines.dropnumber.DropNumberActivity;
import minesweeper.Button.Mines.dropnumber.ModelDn;
import minesweeper.Button.Mines.dropnumber.MovingTileDn;

public class BlockFall extends AnimationStep {

    public BlockFall() {}

    /**
     * start animation
     * @param activity
     */
    @Override
    public void start(final DropNumberActivity activity) {
        final ModelDn modelDn = activity.getModelDn();
        //block to fall
        ModelDn.Tile movingTile = modelDn.getMovingTile();
        // With no moving tile nothing is queued, no step is registered and the drop action flag is
        // left as it was.
        if (movingTile == null) {
            return;
        }
        //prevent processing next block move actions
        activity.setDropBlockActionDone(false);
        int y = movingTile.getY();
        int x = movingTile.getX();
        int toY = y;
        int height = modelDn.getFieldHeight();
        //calculate fall position for y
        for (int i = y+1; i < height; i++) {
            // Row index grows downward and the scan stops at the first occupied cell, so a tile at
            // row 2 with rows 3 and 4 empty and row 5 filled gets toY 4.
            if (modelDn.getFieldTileValue(x, i) == 0) {
                toY = i;
            } else {
                break;
            }
        }
        movingTile.setToX(x);
        movingTile.setToY(toY);
        //remove tile from field model
        modelDn.setFieldTileValue(x, y, 0);
        final DrawableFieldDn dfd = activity.getFieldDn();
        float startXM = dfd.getFieldStartX();
        float startYM = dfd.getFieldStartY();
        //prepare drawing objects
        DrawableTileDn tileToMove = dfd.formDrawableTile(
                new RectF(), x, y,
                startXM, startYM, movingTile.getValue());
        MovingTileDn movingTileDn = new MovingTileDn(tileToMove, x, y);
        movingTileDn.setToX(x);
        movingTileDn.setToY(toY);
        movingTileDn.setSwipe(ActionsDn.SwipeDown);
        dfd.formMovingTile(movingTileDn);
        dfd.addAnimationStep(movingTileDn);
        dfd.setAnimation(true);
        activity.setAnimationStep(this);
        activity.updateViewDn();
        //add tile to field model in new position
        modelDn.setFieldTileValue(x, toY, movingTile.getValue());
    }

    @Override
    public void stepDone(final DropNumberActivity activity) {
        // Runs the FromFall merge, which reads the same moving tile slot and the toX and toY set
        // above.
        new MergeBlocks().start(activity);
    }
}
