/*
 * Draws a minesweeper grid from the model, one CellDrawable per cell, and stores each cell's pixel
 * rectangle back into the cell so the controller can hit-test touches. When the model reports a
 * fixed board size, cells are square and the board can be pinch-zoomed and panned; the touch
 * handler then maps screen points back into unscaled board coordinates through the inverse of the
 * draw matrix. In tutorial mode the board shrinks, is centred, and gets a text block and optional
 * corner image above it. The model, controller and gameplay setters must be called before anything
 * is drawn or handled. Touch-down positions recorded by the touch listener are later read by the
 * click and long-click listeners.
 */
package minesweeper.Button.Mines.structure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.List;

public class BoardView extends View {

    private Context context;
    private PlayActivity minesweeperController;
    private Model minesweeperModel;
    private Gameplay gameplay;
    private boolean tutorialMode = false;
    private float fontSize = 0;
    private float textLineMaxWidth = 0;
    private String tutorialText = null;
    private Drawable tutorialCornerImage = null;
    private int cornerLeft = 0;
    private int cornerTop = 0;
    private int cornerRight = 0;
    private int cornerBottom = 0;
    private int backgroundColor = Color.parseColor("#c0c0c0"); // grey
    private CellDrawable cellDrawable;
    private int boardWidth;
    private int boardHeight;
    private int lastFieldWidth;
    private int lastFieldHeight;
    private int[] heightDeltas;
    private int[] widthDeltas;
    /**
     * Down positions stored as (x, y) pairs, pointer i at indices 2i and 2i+1, so at most 50
     * pointers fit; values are in board coordinates, which means inverse-mapped when the board is
     * zoomable.
     */
    private int[] lastBoardTouchDownXY = new int[100];
    private List<Model.Cell> openAnimationCells;
    private int openAnimationTicks;
    private int pointerCount;
    /**
     * Pinch zoom factor, kept between 0.8 and 2 by ScaleListener.
     */
    private float mScaleFactor = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Set by a scale gesture so the next frame rewrites every cell rectangle even if the
     * controller marked them done.
     */
    private boolean recalculateCellsRect;
    private boolean onScaleActive;
    private boolean onScrollActive;
    private boolean onAnimationActive;
    /**
     * Zoom pivot, stored already divided by the scale factor; dx and dy are the accumulated pan
     * offsets.
     */
    private float focusX;
    private float focusY;
    private float dx;
    private float dy;
    private StaticLayout textLayout;

    /**
     * The forward matrix mirrors the canvas transform; its inverse is read back into the four
     * canvas fields so touches can be mapped without allocating per event.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix invertMatrix = new Matrix();
    private final float[] invertValues = new float[9];
    private float canvasScaleX;
    private float canvasScaleY;
    private float canvasDx;
    private float canvasDy;
    private boolean pixelFlag = false;

    public BoardView(Context context) {
        this(context, null);
    }
    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(backgroundColor);
        this.context = context;
        cellDrawable = new CellDrawable(this.context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }
    public void setMinesweeperModel(Model minesweeperModel) {
        this.minesweeperModel = minesweeperModel;
    }
    public void setMinesweeperController(PlayActivity minesweeperController) {
        this.minesweeperController = minesweeperController;
    }
    public void setGameplay(Gameplay gameplay) {
        this.gameplay = gameplay;
    }
    private Gameplay getGameplay() {
        return gameplay;
    }
    /**
     * Loads tutorial text, preset field and corner image for the controller's current level; with
     * formPreset false the model keeps its current cells and only the texts and image are
     * refreshed. Nothing is loaded unless both a TUTORIAL gameplay and a controller are set.
     */
    public void init(boolean formPreset) {
        Gameplay gameplay = getGameplay();
        tutorialMode = gameplay != null && gameplay.getGameType() == Model.GameType.TUTORIAL;
        if (tutorialMode && minesweeperController != null) {
            int levelNumber = minesweeperController.getLevelNumber();
            tutorialText = gameplay.getTutorialText(levelNumber, minesweeperController);
            int[][] tutorialPresetField = gameplay.getTutorialPresetField(levelNumber);
            if (formPreset) gameplay.formTutorialPresetField(minesweeperModel, tutorialPresetField);
            tutorialCornerImage = gameplay.getTutorialCornerImage(levelNumber, minesweeperController);
        }

    }
    /**
     * Drawing and every listener bail out until this holds, so the setters may be called in any
     * order.
     */
    private boolean isMinesweeperReady() {
        return minesweeperController != null && minesweeperModel != null && minesweeperModel.isReady();
    }
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMinesweeperReady()) return;
        // Zoom and pan apply only to fixed-size boards; a stretched board always fills the view
        // unscaled.
        boolean fixedBoardSize = minesweeperModel.isFixedBoardSize();
        if (fixedBoardSize) {
            canvas.save();
            matrix.reset();
            matrix.postScale(mScaleFactor, mScaleFactor, focusX, focusY);
        }
        int width = getWidth();
        int height = getHeight();
        // Clamps the pan to half the scaled board size in each direction. Example: a 10 by 10
        // field in a 1000 by 800 view gives cellSize min(100, 80) = 80, so at scale 1 dx stays
        // within -400..400 and at scale 2 within -800..800.
        if (fixedBoardSize && minesweeperModel != null) {
            int fieldHeight = minesweeperModel.getFieldHeight();
            int fieldWidth = minesweeperModel.getFieldWidth();
            int cellSize = Math.min(width / fieldWidth, height / fieldHeight);
            int limitWidth = (int) (fieldWidth * cellSize *.5f * mScaleFactor);
            int limitNegativeWidth = -limitWidth;
            int limitHeight = (int) (fieldHeight * cellSize*.5f * mScaleFactor);
            int limitNegativeHeight = -limitHeight;
            if (dx > limitWidth) dx =limitWidth;
            else if (dx < limitNegativeWidth) dx = limitNegativeWidth;
            if (dy > limitHeight) dy =limitHeight;
            else if (dy < limitNegativeHeight) dy = limitNegativeHeight;
        }
        // The translate is applied before the scale on both the canvas and the matrix, so the
        // inverse matrix matches what was drawn and touch mapping lines up with the cells.
        if (fixedBoardSize) {
            matrix.postTranslate(dx, dy);
            invertMatrix.reset();
            matrix.invert(invertMatrix);
            invertMatrix.getValues(invertValues);
            canvasScaleX = invertValues[Matrix.MSCALE_X];
            canvasScaleY = invertValues[Matrix.MSCALE_Y];
            canvasDx = invertValues[Matrix.MTRANS_X];
            canvasDy = invertValues[Matrix.MTRANS_Y];
            canvas.translate(dx, dy);
            canvas.scale(mScaleFactor, mScaleFactor, focusX, focusY);
        }
        drawMinesweeperBoard(canvas, width, height);
        if (fixedBoardSize) canvas.restore();
    }
    /**
     * Computes cell sizes, writes cell rectangles when needed, draws every cell, then the tutorial
     * overlay and, if running, the open animation on top.
     */
    private void drawMinesweeperBoard(Canvas canvas, int width, int height) {
        int fieldHeight = minesweeperModel.getFieldHeight();
        int fieldWidth = minesweeperModel.getFieldWidth();
        // Despite the names, these are the cell width and cell height that would fill the view
        // exactly, truncated by integer division.
        int widthCellHeight = width / fieldWidth;
        int heightCellHeight = height / fieldHeight;

        // detect a change of the view size or of the field size since the last frame
        boolean sizeChanged;
        if (boardWidth == width && boardHeight == height
                && lastFieldWidth == fieldWidth && lastFieldHeight == fieldHeight) {
            sizeChanged = false;
        } else {
            boardWidth = width;
            boardHeight = height;
            lastFieldWidth = fieldWidth;
            lastFieldHeight = fieldHeight;
            sizeChanged = true;
        }

        // fixed board size: square cells; otherwise cells fill the whole view
        // and the last row and column are stretched to its edges
        boolean fixedBoardSize = minesweeperModel.isFixedBoardSize();
        int labelTop = 0; int labelLeft = 0;
        boolean calculateDelta = true;
        if (fixedBoardSize) {
            // With tutorial text the board is sized to 35% of the view in each dimension, leaving
            // room above it for the text.
            if (tutorialMode && tutorialText != null) {
                float percent = 0.35f;
                widthCellHeight = (int)(width * percent) / fieldWidth;
                heightCellHeight = (int)(height * percent) / fieldHeight;
            }
            widthCellHeight = Math.min(widthCellHeight, heightCellHeight);
            heightCellHeight = widthCellHeight;
            calculateDelta = false;
            if (tutorialMode) {
                // Centre offsets for the board; they are added to every cell rectangle in tutorial
                // mode only.
                labelLeft = (width - widthCellHeight * fieldWidth) / 2;
                labelTop = (height - heightCellHeight * fieldHeight) / 2;
                fontSize = widthCellHeight * 0.3f;
                // The layout is built once and reused on later frames; the font size is 30% of a
                // cell and the text wraps at 90% of the view width.
                if (textLayout == null && tutorialText != null) {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(fontSize);
                    textPaint.setColor(Color.BLACK);
                    textLayout = new StaticLayout(
                            tutorialText, textPaint, (int)(width * .9f),
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                            false);
                    int textLayoutLineCount = textLayout.getLineCount();
                    // The widest line is kept so the block can be centred horizontally by its real
                    // text width rather than the wrap width.
                    for (int i = 0; i < textLayoutLineCount; i++) {
                        float lineWidth = textLayout.getLineWidth(i);
                        if (textLineMaxWidth < lineWidth) textLineMaxWidth = lineWidth;
                    }
                    if (tutorialCornerImage != null) {
                        // The corner image, 1.5 times the font size, sits right after the last
                        // line and rises 90% of its size above the text bottom, in the text's own
                        // coordinates.
                        int imageSize = (int)(fontSize * 1.5f);
                        cornerLeft = (int) textLayout.getLineWidth(textLayoutLineCount - 1);
                        cornerTop = textLayout.getHeight() - (int) (imageSize * .9f);
                        cornerRight = cornerLeft + imageSize;
                        cornerBottom = cornerTop + imageSize;
                    }
                }
            }
            // Deltas never apply to square cells, and forcing sizeChanged means a fixed-size board
            // clears the controller's done flag and rewrites all cell rectangles on every frame.
            widthDeltas = null; heightDeltas = null;
            sizeChanged = true;
        }
        // The done flag lives on the controller; a zero-width rectangle on cell (0, 0) means
        // rectangles were never written, so they are recomputed regardless of the flag.
        boolean boardCellsRectDone = minesweeperController.isBoardCellsRectDone();
        Model.Cell cell_ = minesweeperModel.getFieldCell(0, 0);
        if (cell_ != null) {
            Rect rect = cell_.getRect();
            if (rect.left == 0 && rect.right == 0) boardCellsRectDone = false;
        }
        if (sizeChanged) {
            minesweeperController.setBoardCellsRectDone(false);
            boardCellsRectDone = false;
        }
        if (!boardCellsRectDone && calculateDelta) {
            // spread the leftover pixels one per cell, starting from the last cell
            int boardHeightRest = this.boardHeight - heightCellHeight * fieldHeight;
            heightDeltas = null;
            if (boardHeightRest > 1)  {
                heightDeltas = new int[fieldHeight];
                for (int i = heightDeltas.length - 1; i >= 0; i--) {
                    heightDeltas[i] = boardHeightRest >= 0 ? 1 : 0;
                    boardHeightRest--;
                }
            }
            int boardWidthRest = this.boardWidth - widthCellHeight * fieldWidth;
            widthDeltas = null;
            if (boardWidthRest > 1) {
                widthDeltas = new int[fieldWidth];
                for (int i = widthDeltas.length - 1; i >= 0; i--) {
                    widthDeltas[i] = boardWidthRest >= 0 ? 1 : 0;
                    boardWidthRest--;
                }
            }
        }

        int lastRow = fieldHeight - 1;
        int lastColumn = fieldWidth - 1;
        int cellTop = 0;
        for(int row = 0; row < fieldHeight; row++) {
            // When stretching, the last row and column run to the view edge, absorbing whatever
            // the deltas did not cover.
            int cellBottom = height;
            if (row != lastRow || !calculateDelta) {
                cellBottom = cellTop + heightCellHeight;
                if (heightDeltas != null && row < heightDeltas.length) cellBottom += heightDeltas[row];
            }
            int cellLeft = 0;
            for(int column = 0; column < fieldWidth; column++) {
                int cellRight;
                if (column == lastColumn && calculateDelta) cellRight = width;
                else {
                    cellRight = cellLeft + widthCellHeight;
                    if (widthDeltas != null && column < widthDeltas.length) cellRight += widthDeltas[column];
                }

                // cell
                Model.Cell cell = minesweeperModel.getFieldCell(row, column);
                if (cellDrawable != null && cell != null) {
                    cellDrawable.setCell(cell);
                    // The stored rectangle always equals the drawn bounds, so hit tests by the
                    // controller match what is on screen in unscaled board coordinates.
                    if (!tutorialMode) {
                        cellDrawable.setBounds(cellLeft, cellTop, cellRight, cellBottom);
                        if (!boardCellsRectDone || recalculateCellsRect) cell.getRect().set(cellLeft, cellTop, cellRight, cellBottom);
                    } else {
                        cellDrawable.setBounds(cellLeft + labelLeft, cellTop + labelTop, cellRight + labelLeft, cellBottom + labelTop);
                        if (!boardCellsRectDone || recalculateCellsRect) cell.getRect().set(cellLeft + labelLeft, cellTop + labelTop, cellRight + labelLeft, cellBottom + labelTop);
                    }
                    cellDrawable.draw(canvas);
                }
                cellLeft = cellRight;
            }
            cellTop = cellBottom;
        }
        // Marks rectangles as valid so later frames of a stretched board skip rewriting them until
        // the size or field changes.
        minesweeperController.setBoardCellsRectDone(true);
        recalculateCellsRect = false;
        if (tutorialMode && textLayout != null) {
            canvas.save();
            // Places the text block centred by its widest line, with its bottom one font size
            // above the board's top edge.
            canvas.translate((width - (int)textLineMaxWidth) / 2, labelTop - textLayout.getHeight() - fontSize);
            textLayout.draw(canvas);
            if (tutorialCornerImage != null) {
                tutorialCornerImage.setBounds(cornerLeft, cornerTop, cornerRight, cornerBottom);
                tutorialCornerImage.draw(canvas);
            }
            canvas.restore();
        }
        if (onAnimationActive) drawOpenAnimation(canvas);
    }
    /**
     * Redraws each pending cell as closed by clearing its opened state just for the draw, then
     * restores it. The list shrinks by its last cell every second frame; once empty, the animation
     * ends and the controller is notified. Each frame requests another redraw, so this runs until
     * the list is drained.
     */
    private void drawOpenAnimation(Canvas canvas) {
        if (openAnimationCells != null) {
            for (int i = 0; i < openAnimationCells.size(); i++) {
                // per cell
                if (cellDrawable != null) {
                    Model.Cell cell = openAnimationCells.get(i);
                    cell.setOpened(false);
                    cellDrawable.setCell(cell);
                    Rect rect = cell.getRect();
                    cellDrawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
                    cellDrawable.draw(canvas);
                    cell.setOpened(true);
                }
            }
            // The counter is incremented before the test, so it reaches 2 and resets on every
            // second frame.
            if (++openAnimationTicks > 1) {
                openAnimationTicks = 0;
                int size = openAnimationCells.size();
                if (size > 0) openAnimationCells.remove(size - 1);
                else {
                    onAnimationActive = false;
                    openAnimationCells = null;
                    minesweeperController.onStartAnimationDone();
                }
            }
            minesweeperController.invalidateBoardView();
        }
    }
    public OnTouchListener getTouchListener() {
        return touchListener;
    }
    public OnClickListener getClickListener() {
        return clickListener;
    }
    public OnLongClickListener getLongClickListener() {
        return longClickListener;
    }
    /**
     * Feeds detectors only for fixed-size boards; while zooming or panning it clears highlights
     * and sets stored positions to Integer.MAX_VALUE, so a click ending the gesture points at no
     * cell. Returning false leaves the event to the view's own handling, so click and long-click
     * listeners can still fire.
     */
    private OnTouchListener touchListener
            = new OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent e) {
            if (!isMinesweeperReady()) return false;
            if (onAnimationActive) return false;
            boolean fixedBoardSize = minesweeperModel.isFixedBoardSize();
            if (mScaleDetector != null && fixedBoardSize) mScaleDetector.onTouchEvent(e);
            if (mGestureDetector != null && fixedBoardSize) mGestureDetector.onTouchEvent(e);
            if (onScaleActive || onScrollActive) {
                minesweeperController.resetHighlightBoardCell();
                // Clears at least the first pair and at most the whole array.
                int bound = Math.min(Math.max(2, pointerCount*2), lastBoardTouchDownXY.length);
                for (int i = 0; i < bound; i++) lastBoardTouchDownXY[i] = Integer.MAX_VALUE;
            } else {
                int x = (int) e.getX();
                int y = (int) e.getY();
                int action = e.getAction();
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (fixedBoardSize) {
                        // Maps the screen point into unscaled board coordinates using the inverse
                        // matrix, the same space the cell rectangles were stored in.
                        lastBoardTouchDownXY[0] = (int)(x * canvasScaleX + canvasDx);
                        lastBoardTouchDownXY[1] = (int)(y * canvasScaleY + canvasDy);
                    } else {
                        lastBoardTouchDownXY[0] = x;
                        lastBoardTouchDownXY[1] = y;
                    }
                }
                // Records the additional pointers at indices 2, 3 onward; pointerCount is kept for
                // the click handlers.
                if (e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    pointerCount = e.getPointerCount();
                    for (int i = 1; i < pointerCount; i++) {
                        int xIndex = i * 2; int yIndex = xIndex +1;
                        if (yIndex < lastBoardTouchDownXY.length) {
                            if (fixedBoardSize) {
                                lastBoardTouchDownXY[xIndex] = (int) (e.getX(i) * canvasScaleX + canvasDx);
                                lastBoardTouchDownXY[yIndex] = (int) (e.getY(i) * canvasScaleY + canvasDy);
                            } else {
                                lastBoardTouchDownXY[xIndex] = (int) e.getX(i);
                                lastBoardTouchDownXY[yIndex] = (int) e.getY(i);
                            }
                        }
                    }
                }
                // Always reports the first pointer's down position with the current raw action,
                // not the event's current position.
                minesweeperController.onMinesweeperBoardTouch(lastBoardTouchDownXY[0], lastBoardTouchDownXY[1], action);
            }
            // Gesture flags stay set until the finger lifts, so the click that follows a zoom or
            // pan is ignored.
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                onScaleActive = false;
                onScrollActive = false;
            }
            return false;
        }
    };
    /**
     * Clicks the first recorded position, then every extra pointer recorded by the touch listener,
     * and resets pointerCount so later single taps do not replay old pointers.
     */
    private OnClickListener clickListener
            = new OnClickListener() {
        @Override public void onClick(View v) {
            if (!isMinesweeperReady()) return;
            if (onScaleActive || onScrollActive || onAnimationActive) return;
            minesweeperController.onMinesweeperBoardClick(lastBoardTouchDownXY[0], lastBoardTouchDownXY[1]);
            int i = 1;
            for (; i < pointerCount; i++) {
                int xIndex = i * 2; int yIndex = xIndex +1;
                if (yIndex < lastBoardTouchDownXY.length) {
                    int x = lastBoardTouchDownXY[xIndex];
                    int y = lastBoardTouchDownXY[yIndex];
                    minesweeperController.onMinesweeperBoardClick(x, y);
                }
            }
            pointerCount = 0;
        }
    };
    /**
     * Mirrors the click listener for long presses; returning false tells Android the long press
     * was not consumed.
     */
    private OnLongClickListener longClickListener
            = new OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
            if (!isMinesweeperReady()) return false;
            if (onScaleActive || onScrollActive || onAnimationActive) return false;
            minesweeperController.onMinesweeperBoardLongClick(lastBoardTouchDownXY[0], lastBoardTouchDownXY[1]);
            int i = 1;
            for (; i < pointerCount; i++) {
                int xIndex = i * 2; int yIndex = xIndex +1;
                if (yIndex < lastBoardTouchDownXY.length) {
                    int x = lastBoardTouchDownXY[xIndex];
                    int y = lastBoardTouchDownXY[yIndex];
                    minesweeperController.onMinesweeperBoardLongClick(x, y);
                }
            }
            pointerCount = 0;
            return false;
        }
    };
    /**
     * The list is consumed in place: drawOpenAnimation removes cells from it until empty. Touch
     * input is ignored while the animation runs.
     */
    public void setStartOpenAnimationCells(List<Model.Cell> startOpenCells) {
        this.openAnimationCells = startOpenCells;
        onAnimationActive = true;
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override public boolean onScale(ScaleGestureDetector detector) {
            // Example: factor 1.5 times a detector step of 1.6 gives 2.4, clamped to 2.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.8f, Math.min(mScaleFactor, 2f));
            focusX = detector.getFocusX() / mScaleFactor;
            focusY = detector.getFocusY() / mScaleFactor;
            recalculateCellsRect = true;
            onScaleActive = true;
            BoardView.this.invalidate();
            return true;
        }
    }
    /**
     * Scroll distances are old minus new position, so they are negated to move the board with the
     * finger; onDraw clamps the total.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            dx+= -distanceX;
            dy+= -distanceY;
            onScrollActive = true;
            BoardView.this.invalidate();
            return true;
        }
    }
    public boolean isPixelFlag() {
        return pixelFlag;
    }
    /**
     * Forwards the flag to the cell drawable so later draws use it.
     */
    public void setPixelFlag(boolean pixelFlag) {
        this.pixelFlag = pixelFlag;
        if (cellDrawable != null) cellDrawable.setPixelFlag(isPixelFlag());
    }
}
