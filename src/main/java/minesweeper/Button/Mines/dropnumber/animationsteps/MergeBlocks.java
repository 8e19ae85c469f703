/*
 * Merges the tile that just landed with equal-valued neighbours to its left, to its right and in
 * the row below, updating score, coins and the field model. It also queues moving drawables that
 * carry the neighbours into the landing cell. Its stepDone drives a loop: either repeat the merge
 * at the same cell, or find the next floating tile and start a fall whose stepDone returns here.
 * The loop ends when the field is settled and drop actions are re-enabled. The MergeStart value
 * picks which model moving-tile slot the chain reads and clears.
 */
package minesweeper.Button.Mines.dropnumber.animationsteps;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import minesweeper.Button.Mines.dropnumber.ActionsDn;
import minesweeper.Button.Mines.dropnumber.DrawableFieldDn;
import minesweeper.Button.Mines.dropnumber.DrawableTileDn;
import minesweeper.Button.Mines.dropnumber.DropNumberActivity;
import minesweeper.Button.Mines.dropnumber.ModelDn;
import minesweeper.Button.Mines.dropnumber.MovingTileDn;

public class MergeBlocks extends AnimationStep {

    /**
     * Also read by subclasses and passed to every follow-up step, so the chain keeps using one
     * slot.
     */
    protected final MergeStart mergeStart;
    /**
     * Reused per start call and cleared first, so it holds only the current merge's neighbours.
     */
    private final List<ModelDn.Tile> mergeTiles = new ArrayList<>();

    /**
     * start from block moving to merge
     */
    public MergeBlocks() {
        this(MergeStart.FromFall);
    }

    /**
     * start merge blocks after block fall
     * @param mergeStart
     */
    public MergeBlocks(MergeStart mergeStart) {
        this.mergeStart = mergeStart;
    }

    /**
     * start animation
     * @param activity
     */
    @Override
    public void start(final DropNumberActivity activity) {
        final ModelDn modelDn = activity.getModelDn();
        ModelDn.Tile movingTile = null;
        if (mergeStart == MergeStart.FromFall) {
            movingTile = modelDn.getMovingTile();
        } else if (mergeStart == MergeStart.FromBlocksDelete) {
            movingTile = modelDn.getMovingTile2();
        }
        if (movingTile == null) {
            return;
        }
        int toX = movingTile.getToX();
        int toY = movingTile.getToY();

        // Value at the landing cell, written there by the fall or by the previous merge at this
        // cell.
        int currentTileValue = modelDn.getFieldTileValue(toX, toY);

        int fieldHeight = modelDn.getFieldHeight();
        int fieldWidth = modelDn.getFieldWidth();
        mergeTiles.clear();
        boolean hasMergeCoins = false;
        int mergeCoinsCount = 0;
        // Coin position starts at the landing cell. Each matched neighbour holding a coin moves it
        // to that neighbour and has its coin cleared in the model, and a coin on the moving tile
        // sets it back to the landing cell, so the last coin found wins.
        int coinX = toX;
        int coinY = toY;
        ModelDn.Tile leftTile = null;
        if ((toX - 1 >= 0) && (currentTileValue == modelDn.getFieldTileValue(toX - 1, toY))) {
            //tile to merge in left
            leftTile = new ModelDn.Tile(toX - 1, toY, currentTileValue, ActionsDn.SwipeRight);
            leftTile.setToX(toX);
            leftTile.setToY(toY);
            // Each match overwrites the moving tile's toSwipe, so after the three checks it holds
            // the last matched direction; SwipeUp means the row below was merged, which
            // stepProcessingDone uses to decide whether to merge again.
            movingTile.setToSwipe(leftTile.getToSwipe());
            if (modelDn.hasFieldTileCoin(toX - 1, toY)) {
                coinX = toX - 1;
                mergeCoinsCount++;
                modelDn.setFieldTileCoin(toX-1, toY, false);
                hasMergeCoins = true;
            }
        }
        ModelDn.Tile rightTile = null;
        if ((toX + 1 < fieldWidth) && (currentTileValue == modelDn.getFieldTileValue(toX + 1, toY))) {
            //tile to merge in right
            rightTile = new ModelDn.Tile(toX + 1, toY, currentTileValue, ActionsDn.SwipeLeft);
            rightTile.setToX(toX);
            rightTile.setToY(toY);
            movingTile.setToSwipe(rightTile.getToSwipe());
            if (modelDn.hasFieldTileCoin(toX+1, toY)) {
                coinX = toX + 1;
                mergeCoinsCount++;
                modelDn.setFieldTileCoin(toX+1, toY, false);
                hasMergeCoins = true;
            }
        }
        ModelDn.Tile topTile = null;
        // Row toY + 1 lies below the landing cell, since falls move toward larger y, and its tile
        // slides up into the landing cell.
        if ((toY + 1 < fieldHeight) && (currentTileValue == modelDn.getFieldTileValue(toX, toY + 1))) {
            //tile to merge on top
            topTile = new ModelDn.Tile(toX, toY + 1, currentTileValue, ActionsDn.SwipeUp);
            topTile.setToX(toX);
            topTile.setToY(toY);
            movingTile.setToSwipe(topTile.getToSwipe());
            if (modelDn.hasFieldTileCoin(toX, toY+1)) {
                coinX = toX;
                coinY = toY + 1;
                mergeCoinsCount++;
                modelDn.setFieldTileCoin(toX, toY+1, false);
                hasMergeCoins = true;
            }
        }
        if (movingTile.hasCoin()) {
            hasMergeCoins = true;
            mergeCoinsCount++;
            coinX = toX;
            coinY = toY;
        }
        // Drawables are queued in the order top, left, right, regardless of the order in which the
        // matches were found.
        if (topTile != null) {
            //add tile in top
            mergeTiles.add(topTile);
            formMergeMovingTile(activity, topTile);
        }
        if (leftTile != null) {
            //add tile in left
            mergeTiles.add(leftTile);
            formMergeMovingTile(activity, leftTile);
        }
        if (rightTile != null) {
            //add tile in right
            mergeTiles.add(rightTile);
            formMergeMovingTile(activity, rightTile);
        }
        activity.setAnimationStep(this);
        if (mergeTiles.size() > 0) {
            //has merging tiles
            int scoreToAdd = currentTileValue;
            // Every neighbour has currentTileValue, so this loop sums (n + 1) times the value.
            for (int i = 0; i < mergeTiles.size(); i++) {
                //remove tiles from field model
                ModelDn.Tile mergeTile = mergeTiles.get(i);
                scoreToAdd += mergeTile.getValue();
                // Neighbour cells are emptied so the next field scan can find tiles left floating
                // above them.
                modelDn.setFieldTileValue(mergeTile.getX(), mergeTile.getY(), 0);
            }
            //add to model score
            if (mergeTiles.size() == 2) {
                // With value 4: one neighbour gives 8, two give 12 + 4 = 16, and three give 16
                // doubled = 32.
                scoreToAdd += currentTileValue;
            } else if (mergeTiles.size() == 3) {
                scoreToAdd += scoreToAdd;
            }
            modelDn.setScore(modelDn.getScore() + scoreToAdd);
            //change model moving block value
            movingTile.setValue(scoreToAdd);
            // The merged result stays the moving tile at the landing cell, so a repeated merge
            // checks the same cell's neighbours with the new value.
            movingTile.setX(toX);
            movingTile.setY(toY);
            movingTile.setToX(toX);
            movingTile.setToY(toY);
            //set new moving block value in field
            modelDn.setFieldTileValue(toX, toY, scoreToAdd);
            // The merged cell keeps no coin. Instead a coin animation starts at the coin's cell,
            // growing from one coin width to three and then falling two widths while shrinking to
            // a fifth. Each coin merged adds COIN_PLUS to the box count.
            if (hasMergeCoins) {
                movingTile.setCoin(false);
                modelDn.setFieldTileCoin(toX, toY, false);
                CoinAnimation coinAnimation = new CoinAnimation();
                coinAnimation.setCoinImage(activity.getCoinImage());
                Rect cRect = activity.getFieldDn().getCoinRect(coinX, coinY);
                int coinWidth = cRect.right - cRect.left;
                coinAnimation.setSizeOne(coinWidth);
                coinAnimation.setSizeTwo(coinWidth * 3);
                coinAnimation.setSizeThree(coinWidth / 5);
                coinAnimation.setStart(cRect.left, cRect.top);
                coinAnimation.setFinish(cRect.left, cRect.top + coinWidth*2);
                coinAnimation.start(activity);
                activity.startVideoCoinAnimation();
                activity.addCoinBoxNumber(mergeCoinsCount * ModelDn.COIN_PLUS);
            }
            activity.playSoundMerge();
        } else {
            // Nothing merged: the slot is cleared, which ends the repeat-merge check, and a coin
            // carried by the moving tile is stored on the landed cell.
            if (mergeStart == MergeStart.FromFall) {
                modelDn.setMovingTile(null);
            } else if (mergeStart == MergeStart.FromBlocksDelete) {
                modelDn.setMovingTile2(null);
            }
            modelDn.setFieldTileCoin(toX, toY, hasMergeCoins);
        }
        // Only the FromFall chain records the column, which stepDone later passes to addTopTile.
        if (mergeStart == MergeStart.FromFall) {
            modelDn.setMovingTileX(toX);
        }
        activity.updateViewDn();
    }

    /**
     * prepare moving blocks to merge
     * @param activity
     * @param mergeTile
     */
    private void formMergeMovingTile(DropNumberActivity activity, ModelDn.Tile mergeTile) {
        // Builds a drawable at the neighbour's cell and animates it into the landing cell in its
        // swipe direction.
        final DrawableFieldDn dfd = activity.getFieldDn();
        float startXM = dfd.getFieldStartX();
        float startYM = dfd.getFieldStartY();
        DrawableTileDn tileToMerge = dfd.formDrawableTile(
                new RectF(), mergeTile.getX(), mergeTile.getY(),
                startXM, startYM, mergeTile.getValue());
        MovingTileDn movingTileDn = new MovingTileDn(
                tileToMerge, mergeTile.getX(), mergeTile.getY());
        movingTileDn.setToX(mergeTile.getToX());
        movingTileDn.setToY(mergeTile.getToY());
        movingTileDn.setSwipe(mergeTile.getToSwipe());
        dfd.formMovingTile(movingTileDn);
        dfd.addAnimationStep(movingTileDn);
        dfd.setAnimation(true);
    }

    /**
     * animation done
     * @param activity
     */
    @Override
    public void stepDone(final DropNumberActivity activity) {
        //check if all done
        if (stepProcessingDone(activity, false)) {
            // True means another merge or fall has already been started and now owns the
            // animation.
            return;
        }
        activity.setAnimationStep(null);
        activity.setDropBlockActionDone(true);
        final ModelDn modelDn = activity.getModelDn();
        if (mergeStart == MergeStart.FromFall) {
            modelDn.addTopTile(modelDn.getMovingTileX());
        }
        activity.updateViewDn();
    }

    /**
     * check if all tiles in field fall
     * @param activity
     * @return
     */
    protected boolean stepProcessingDone(final DropNumberActivity activity, boolean fromMoving) {
        // Returns true after starting the next step and false when nothing remains. If the slot
        // still holds a tile whose last merge was not with the row below, the same cell is merged
        // again, since its value changed and may match new neighbours. Otherwise the field is
        // scanned column by column from the left and top down from y 0. The first non-empty cell
        // with an empty cell at y + 1 becomes the next falling tile.
        final ModelDn modelDn = activity.getModelDn();

        int fieldWidth = modelDn.getFieldWidth();
        int fieldHeight = modelDn.getFieldHeight();
        ModelDn.Tile tileToFall = null;

        ModelDn.Tile movingTile = null;
        if (mergeStart == MergeStart.FromFall) {
            movingTile = modelDn.getMovingTile();
        } else if (mergeStart == MergeStart.FromBlocksDelete) {
            movingTile = modelDn.getMovingTile2();
        }
        // After a SwipeUp merge the cell below is empty, so the merged tile is picked up by the
        // scan as a falling tile, unless an earlier column or row is found first.
        if ((movingTile != null) && (movingTile.getToSwipe() != ActionsDn.SwipeUp)) {
            //last merge not with top tile - check merging again
            if (fromMoving) {
                new MergeBlocksFromMoving(mergeStart).start(activity);
            } else {
                new MergeBlocks(mergeStart).start(activity);
            }
            return true;
        }
        //check field for falls
        for (int x = 0; x < fieldWidth; x++) {
            int y = 0;
            while (y < fieldHeight) {
                int modelValue = modelDn.getFieldTileValue(x, y);
                if ((modelValue != 0) && (y + 1 < fieldHeight) && (modelDn.getFieldTileValue(x, y + 1) == 0)) {
                    //empty cell in bottom - falling tile found
                    tileToFall = new ModelDn.Tile(x, y, modelValue);
                    tileToFall.setCoin(modelDn.hasFieldTileCoin(x, y));
                    // The coin flag moves from the field onto the falling tile, and the next merge
                    // reads it from the tile.
                    modelDn.setFieldTileCoin(x, y, false);
                    break;
                }
                y++;
            }
            if (tileToFall != null) {
                break;
            }
        }
        if (tileToFall == null) {
            return false;
        }
        if (mergeStart == MergeStart.FromFall) {
            modelDn.setMovingTile(tileToFall);
        } else  if (mergeStart == MergeStart.FromBlocksDelete) {
            modelDn.setMovingTile2(tileToFall);
        }
        // Keeps the follow-up in the caller's family: BlockFallFromMoving with this MergeStart, or
        // BlockFall, which always uses the main slot.
        if (fromMoving) {
            new BlockFallFromMoving(mergeStart).start(activity);
        } else {
            new BlockFall().start(activity);
        }
        return true;
    }
}
