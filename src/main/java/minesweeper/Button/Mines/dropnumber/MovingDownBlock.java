/*
 * Handles the block the player steers while it falls: user actions move it between columns or drop
 * it at once, and a check after each draw lands it when the cell below is blocked. Both paths turn
 * the block's rectangle into a field cell through the field object, reusing one Point. Landing
 * writes a tile with the block's value and coin flag into the model at the landing cell. It then
 * clears the field's moving block and its animation flag, resyncs the field from the model,
 * refreshes the view, and starts a BlockFallFromMoving step that is registered on the controller.
 */
package minesweeper.Button.Mines.dropnumber;

import android.graphics.Point;

import minesweeper.Button.Mines.dropnumber.animationsteps.BlockFallFromMoving;

// класс движк блока вниз
@SuppressWarnings("FieldCanBeLocal")
public class MovingDownBlock extends MovingTileDn {

    /**
     * Source of the field and model, which the constructor reads once and keeps; it also receives
     * view updates and the landing animation step.
     */
    private final DropNumberActivity controller;

    private final DrawableFieldDn fieldDn;
    // ссылка на модель
    private final ModelDn modelDn;


    /**
     * Scratch point filled by countFieldTileXY and countFieldTileXNextY; each call overwrites it,
     * so its coordinates are copied into locals right after each call.
     */
    private final Point fieldXY;

    public MovingDownBlock(DropNumberActivity controller, DrawableTileDn drawableTileDn, int x, int y) {
        super(drawableTileDn, x, y);
        fieldXY = new Point();
        this.controller = controller;
        fieldDn = controller.getFieldDn();
        modelDn = controller.getModelDn();
    }

    // обработка действия пользователя для падающего блока
    public void processInputEvent(ActionsDn action) {
        // A null action is ignored before any cell lookup is done.
        if (action == null) {
            return;
        }
        // номер ячейки на поле для падающего блока
        fieldDn.countFieldTileXY(this, fieldXY);
        // проверим что блок находится на поле
        int xPool = fieldXY.x;
        int yPool = fieldXY.y;
        // Every action, including DropBlock, is ignored while the block's cell lies outside the
        // field as the model judges it.
        if (!modelDn.isInField(xPool, yPool)) {
            return;
        }

        int xNew;
        int post;
        int width = modelDn.getFieldWidth();

        // The five column taps map to zero-based target columns 0 to 4. For example,
        // TouchDownColumn3 sets xNew to 3, and the rectangle moves to column 2 only if canShiftX
        // allows going from xPool to 2 in row yPool.
        switch (action) {
            case TouchDownColumn1:
                xNew = 1;
                if (modelDn.canShiftX(xPool, xNew - 1, yPool)) {
                    fieldDn.shiftTileRectToX(getMovingRectF(), xNew - 1);
                }
                break;
            case TouchDownColumn2:
                xNew = 2;
                if (modelDn.canShiftX(xPool, xNew - 1, yPool)) {
                    fieldDn.shiftTileRectToX(getMovingRectF(), xNew - 1);
                }
                break;
            case TouchDownColumn3:
                xNew = 3;
                if (modelDn.canShiftX(xPool, xNew - 1, yPool)) {
                    fieldDn.shiftTileRectToX(getMovingRectF(), xNew - 1);
                }
                break;
            case TouchDownColumn4:
                xNew = 4;
                if (modelDn.canShiftX(xPool, xNew - 1, yPool)) {
                    fieldDn.shiftTileRectToX(getMovingRectF(), xNew - 1);
                }
                break;
            case TouchDownColumn5:
                xNew = 5;
                if (modelDn.canShiftX(xPool, xNew - 1, yPool)) {
                    fieldDn.shiftTileRectToX(getMovingRectF(), xNew - 1);
                }
                break;

            // DropBlock lands the block right away in its current cell (xPool, yPool) instead of
            // waiting for an obstacle; the fall step here is built with true, unlike the landing
            // in processStateAfterDraw.
            case DropBlock:
                MovingDownBlock movingDownBlock = fieldDn.getMovingDownBlock();
                if (movingDownBlock != null) {
                    int value = movingDownBlock.getValue();
                    ModelDn.Tile tile = new ModelDn.Tile(xPool, yPool, value);
                    tile.setCoin(movingDownBlock.hasCoin());
                    modelDn.setMovingTile(tile);
                    fieldDn.setMovingDownAnimation(false);
                    fieldDn.setMovingDownBlock(null);

                    // The moving block is cleared on the field before sync, so the landed value is
                    // drawn from the model and not also as a moving tile.
                    fieldDn.sync(modelDn);
                    controller.updateViewDn();

                    BlockFallFromMoving animationStep = new BlockFallFromMoving(true);
                    animationStep.start(controller);
                    controller.setAnimationStep(animationStep);

                }
                break;
            // A swipe moves one column only when the neighbour in the same row is within
            // 0..width-1 and holds 0. For example, xPool 0 with SwipeLeft gives post -1, so
            // nothing moves.
            case SwipeLeft:
                post = xPool - 1;
                if (post >= 0 && modelDn.getFieldTileValue(post, yPool) == 0) {
                    fieldDn.shiftTileRectToX(getMovingRectF(), xPool - 1);
                }
                break;
            case SwipeRight:
                post = xPool + 1;
                if (post < width && modelDn.getFieldTileValue(post, yPool) == 0) {
                    fieldDn.shiftTileRectToX(getMovingRectF(), xPool + 1);
                }
                break;

        }
    }


    // вызов обработки состояния блоков после того как произведена трисовка
    public void processStateAfterDraw() {

        // Compares the block's current cell with the cell computed for its next position below,
        // and lands the block when that next position is the floor or an occupied cell.
        int xPool;
        int yPool;
        int xPoolNext;
        int yPoolNext;

        // номер ячейки на поле для падающего блока
        fieldDn.countFieldTileXY(this, fieldXY);
        xPool = fieldXY.x;
        yPool = fieldXY.y;

        // проверим блока который внизу для падающего блока если он есть
        fieldDn.countFieldTileXNextY(this, fieldXY);
        xPoolNext = fieldXY.x;
        yPoolNext = fieldXY.y;

        // The same row means the block has not yet reached a new row, so there is nothing to test;
        // a different column also skips the test.
        if (yPool == yPoolNext) {
            return;
        }
        if (xPool != xPoolNext) {
            return;
        }
        boolean canDrop;
        int drawYpool = yPool;

        // A next row at or past the field height means the bottom was reached, so the block lands
        // in the last row; for example, height 8 gives drawYpool 7. Otherwise it lands only when
        // the next cell is inside the field and holds a non-zero value.
        if (yPoolNext >= modelDn.getFieldHeight()) {
            canDrop = true;
            drawYpool = modelDn.getFieldHeight() - 1;
            if (!modelDn.isInField(xPoolNext, drawYpool)) {
                canDrop = false;
            }
        } else if (!modelDn.isInField(xPool, yPool)) {
            canDrop = false;
        } else if (!modelDn.isInField(xPoolNext, yPoolNext)) {
            canDrop = false;
        } else if (modelDn.getFieldTileValue(xPoolNext, yPoolNext) == 0) {
            canDrop = false;
        } else {
            canDrop = true;
        }

        if (canDrop) {

            MovingDownBlock movingDownBlock = fieldDn.getMovingDownBlock();
            if (movingDownBlock != null) {
                int value = movingDownBlock.getValue();
                // Because the columns matched above, xPoolNext is the block's own column, and
                // drawYpool is the current row unless the floor case changed it.
                ModelDn.Tile tile = new ModelDn.Tile(xPoolNext, drawYpool, value);
                tile.setCoin(movingDownBlock.hasCoin());
                modelDn.setMovingTile(tile);
                fieldDn.setMovingDownAnimation(false);
                fieldDn.setMovingDownBlock(null);

                fieldDn.sync(modelDn);
                controller.updateViewDn();

                // The no-argument step is used here, unlike the DropBlock path, which passes true.
                BlockFallFromMoving animationStep = new BlockFallFromMoving();
                animationStep.start(controller);
                controller.setAnimationStep(animationStep);

            }
        }
    }


}
