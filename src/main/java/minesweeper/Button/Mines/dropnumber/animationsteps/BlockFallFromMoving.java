/*
 * Same downward fall animation as BlockFall, but the MergeStart chooses the model slot: FromFall
 * uses the main moving tile and FromBlocksDelete the second one. It can also play a drop sound on
 * landing, and it draws a coin image on the falling drawable. The follow-up is
 * MergeBlocksFromMoving with the same MergeStart, so the whole chain stays in the from-moving
 * family.
 */
package minesweeper.Button.Mines.dropnumber.animationsteps;

import android.graphics.RectF;

import minesweeper.Button.Mines.dropnumber.ActionsDn;
import minesweeper.Button.Mines.dropnumber.DrawableFieldDn;
import minesweeper.Button.Mines.dropnumber.DrawableTileDn;
import minesweeper.Button.Mines.dropnumber.DropNumberActivity;
import minesweeper.Button.Mines.dropnumber.ModelDn;
import minesweeper.Button.Mines.dropnumber.MovingTileDn;

public class BlockFallFromMoving extends AnimationStep {

    private final MergeStart mMergeStart;
    private final boolean canPlayDropSound;

    /**
     * start from moving or from moving to merge blocks
     */
    public BlockFallFromMoving() {
        // Defaults to the main moving tile slot with no drop sound.
        this(MergeStart.FromFall);
    }
    public BlockFallFromMoving(boolean canPlayDropSound) {
        this(canPlayDropSound, MergeStart.FromFall);
    }

    /**
     * start from blocks deleted during falling merges in this way
     * @param mergeStart
     */
    public BlockFallFromMoving(MergeStart mergeStart) {
        // Used for the blocks-delete path, with the drop sound kept off.
        this(false, mergeStart);
    }

    public BlockFallFromMoving(boolean canPlayDropSound, MergeStart mergeStart) {
        this.canPlayDropSound = canPlayDropSound;
        mMergeStart = mergeStart;
    }

    /**
     * start animation
     * @param activity
     */
    @Override
    public void start(final DropNumberActivity activity) {
        final ModelDn modelDn = activity.getModelDn();
        ModelDn.Tile movingTile = null;
        if (mMergeStart == MergeStart.FromFall) {
            //block to fall
            movingTile = modelDn.getMovingTile();
        } else if (mMergeStart == MergeStart.FromBlocksDelete) {
            //block to fall from block delete in merging
            movingTile = modelDn.getMovingTile2();
        }
        //prevent processing next block move actions
        activity.setDropBlockActionDone(false);
        // Even without a tile, the drop action flag has already been cleared and the step is
        // registered, so the activity still holds a current step. If stepDone is later called on
        // it, MergeBlocksFromMoving.start finds the same empty slot and returns.
        if (movingTile == null) {
            //no moving block
            activity.setAnimationStep(this);
            return;
        }
        int y = movingTile.getY();
        int x = movingTile.getX();
        int toY = y;
        int height = modelDn.getFieldHeight();
        //calculate fall position for y
        for (int i = y+1; i < height; i++) {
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
        //play drop sound
        if (canPlayDropSound) {
            // Sound plays when the tile lands on the bottom row or on a tile of a different value,
            // and stays silent on an equal value, where a merge follows. Example: height 8 and toY
            // 7 plays; toY 5 above a 4 with a falling 2 plays; toY 5 above a 2 does not.
            if (toY + 1 >= height) {
                activity.playSoundDrop();
            } else if (movingTile.getValue() != modelDn.getFieldTileValue(x, toY + 1)) {
                activity.playSoundDrop();
            }
        }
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
        // Coin tiles fall with their coin image drawn on the moving drawable.
        if (movingTile.hasCoin()) {
            movingTileDn.setCoinImage(activity.getCoinImage());
        }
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
        new MergeBlocksFromMoving(mMergeStart).start(activity);
    }
}
