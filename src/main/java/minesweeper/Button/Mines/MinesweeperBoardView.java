/*
 * Draws a grid of board cells from a model and turns touches on that grid into board coordinates
 * for a controller. Cells are either stretched to fill the view, with leftover pixels spread over
 * the last rows and columns, or, when the model reports a fixed board size, drawn square under a
 * pan and zoom transform driven by two gesture detectors. While drawing, each cell's rectangle is
 * handed to the controller, whose done flag decides when rectangles are sent again. The touch
 * listener records down positions per pointer, and the click and long-click listeners replay them
 * to the controller. The model and controller setters must be called before drawing or touching.
 */
package minesweeper.Button.Mines;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

@Deprecated
public class MinesweeperBoardView extends View {

    private int backgroundColor = Color.parseColor("#c0c0c0");

    private Context context;
    private BoardCellDrawable cellDrawable;
    /**
     * Sizes from the last draw; drawMinesweeperBoard compares against them to decide whether the
     * cell rectangles must be recomputed.
     */
    private int boardWidth;
    private int boardHeight;
    private int mx;
    private int my;

    /**
     * One extra pixel per row or column, set on the trailing entries to absorb the
     * integer-division remainder; null when that remainder is at most one or the board size is
     * fixed.
     */
    private int[] heightDeltas;
    private int[] widthDeltas;

    private MinesweeperController minesweeperController;
    private MinesweeperModel minesweeperModel;

    private boolean onScrollActive;
    private boolean onScaleActive;

    private int pointerCount;
    /**
     * Down positions stored in pairs: index 2i holds x and 2i+1 holds y of pointer i, so at most
     * 50 pointers fit.
     */
    private int[] lastBoardTouchDownXY = new int[100];

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private float mScaleFactor = 1.0f;
    private boolean recalculateCellsRect;
    private float focusX;
    private float focusY;

    /**
     * Accumulated pan offset in pixels, added to on every scroll and applied after the zoom.
     */
    private float dx;
    private float dy;

    private final Matrix matrix = new Matrix();
    private final Matrix invertMatrix = new Matrix();
    private final float[] invertValues = new float[9];
    /**
     * Scale and translation of the inverted matrix, refreshed on each fixed-size draw; the touch
     * listener uses them to map screen points to board points.
     */
    private float canvasScaleX;
    private float canvasScaleY;
    private float canvasDx;
    private float canvasDy;

    public MinesweeperBoardView(Context context) {
        this(context, null);
    }

    public MinesweeperBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(backgroundColor);
        this.context = context;
        cellDrawable = new BoardCellDrawable(this.context);

        // Detect scaling based on touch gestures
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Detector for where a finger moves along the screen.
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setMinesweeperModel(MinesweeperModel minesweeperModel) {
        this.minesweeperModel = minesweeperModel;
    }

    public void setMinesweeperController(MinesweeperController minesweeperController) {
        this.minesweeperController = minesweeperController;
    }

    private boolean isMinesweeperReady() {
        return minesweeperController != null && minesweeperModel != null && minesweeperModel.isReady();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isMinesweeperReady()) {
            // ui not ready yet
            return;
        }
        final boolean fixedBoardSize = minesweeperModel.isFixedBoardSize();
        // The matrix mirrors the canvas transform: scale around the focus first, then translate by
        // the pan offset.
        if (fixedBoardSize) {
            canvas.save();

            matrix.reset();
            matrix.postScale(mScaleFactor, mScaleFactor, focusX, focusY);
        }

        int width = getWidth();
        int height = getHeight();

        if (fixedBoardSize) {
            matrix.postTranslate(dx, dy);

            invertMatrix.reset();
            // Inverting maps screen pixels back to board pixels. Example: scale 2 around 0,0 and
            // pan 10 put board x 5 at screen 20; inverse scale 0.5 and translate -5 bring 20 back
            // to 5.
            matrix.invert(invertMatrix);
            invertMatrix.getValues(invertValues);

            canvasScaleX = invertValues[Matrix.MSCALE_X];
            canvasScaleY = invertValues[Matrix.MSCALE_Y];
            canvasDx = invertValues[Matrix.MTRANS_X];
            canvasDy = invertValues[Matrix.MTRANS_Y];

            // Canvas calls concatenate, so translating and then scaling applies the scale to drawn
            // points first, matching the matrix.
            canvas.translate(dx, dy);
            canvas.scale(mScaleFactor, mScaleFactor, focusX, focusY);
        }

        drawMinesweeperBoard(canvas, width, height);

        if (fixedBoardSize) {
            canvas.restore();
        }
    }

    private void drawMinesweeperBoard(Canvas canvas, int width, int height) {
        final int my = minesweeperModel.getMY();
        final int mx = minesweeperModel.getMX();

        // getMX and getMY must be positive; the integer-division remainder is taken up by the
        // deltas or by the last row and column.
        int cellWidth = width / mx;
        int cellHeight = height / my;

        boolean resetDeltas = true;

        if (this.boardWidth == width && this.boardHeight == height && this.mx == mx && this.my == my) {
            resetDeltas = false;
        } else {
            this.boardWidth = width;
            this.boardHeight = height;
            this.mx = mx;
            this.my = my;
        }

        final boolean variablePaddingEnabled;
        if (minesweeperModel.isFixedBoardSize()) {
            // Fixed mode uses square cells of the smaller side and recomputes rectangles on every
            // draw, so the grid may not fill the view.
            cellWidth = cellHeight = Math.min(cellWidth, cellHeight);
            widthDeltas = null;
            heightDeltas = null;
            variablePaddingEnabled = false;
            resetDeltas = true;
        } else {
            variablePaddingEnabled = true;
        }

        final BoardCell[][] boardCells = minesweeperModel.getBoardCells();
        boolean boardCellsRectDone = minesweeperController.isBoardCellsRectDone();

        if (resetDeltas) {
            minesweeperController.setBoardCellsRectDone(false);
            boardCellsRectDone = false;
        }

        if (cellDrawable != null) {
            cellDrawable.setMinesweeperController(minesweeperController);
        }

        if (!boardCellsRectDone && variablePaddingEnabled) {
            int a = boardHeight - (cellHeight * my);
            heightDeltas = null;
            // A remainder of exactly 1 leaves the deltas null; the last row still ends at
            // boardHeight and takes that pixel.
            if (a > 1) {
                // spread the leftover pixels over the last rows
                heightDeltas = new int[my];
                // Example: boardHeight 1003, my 10, cellHeight 100 gives a = 3, so indices 9, 8 and 7
                // get +1. Rows 7 and 8 become 101 px high. The last row ends at boardHeight, so it
                // also spans 101 px.
                for (int i = heightDeltas.length - 1; i >= 0; i--, a--) {
                    heightDeltas[i] = a > 0 ? 1 : 0;
                }
            }

            a = boardWidth - (cellWidth * mx);
            widthDeltas = null;
            if (a > 1) {
                // spread the leftover pixels over the last columns
                widthDeltas = new int[mx];
                // Example: boardWidth 725, mx 9, cellWidth 80 gives a = 5, so columns 4 to 8 get
                // one extra pixel.
                for (int i = widthDeltas.length - 1; i >= 0; i--, a--) {
                    widthDeltas[i] = a > 0 ? 1 : 0;
                }
            }
        }

        int lastRow = my - 1;
        int lastCol = mx - 1;

        int x1 = 0, y1 = 0, x2, y2 = 0;

        for (int r = 0; r < my; r++) {
            // In stretch mode the last row and column snap to the board edge; in fixed mode they
            // keep the square size.
            if (r == lastRow && variablePaddingEnabled) {
                y2 = boardHeight;
            } else {
                y2 += cellHeight;
                if (heightDeltas != null && r < heightDeltas.length)
                    y2 += heightDeltas[r];
            }
            x1 = 0;
            x2 = 0;
            for (int c = 0; c < mx; c++) {
                if (c == lastCol && variablePaddingEnabled) {
                    x2 = boardWidth;
                } else {
                    x2 += cellWidth;
                    if (widthDeltas != null && c < widthDeltas.length)
                        x2 += widthDeltas[c];
                }

                BoardCell boardCell = boardCells[r][c];

                if (cellDrawable != null) {
                    cellDrawable.setBoardCell(boardCell);
                    cellDrawable.setBounds(x1, y1, x2, y2);
                    // Rectangles go to the controller only when stale or after a zoom, so redraws
                    // of an unchanged board skip this.
                    if (!boardCellsRectDone || recalculateCellsRect) {
                        minesweeperController.setBoardCellRect(boardCell, x1, y1, x2, y2);
                    }
                    cellDrawable.draw(canvas);
                }
                x1 = x2;
            }
            y1 = y2;
        }
        // Marks rectangles current; a size change, fixed mode or a zoom makes the next draw send
        // them again.
        minesweeperController.setBoardCellsRectDone(true);
        recalculateCellsRect = false;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: a factor of 1.5 and a pinch of 1.6 gives 2.4, clamped to 2.0, and the focus
            // is divided by 2.0.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.8f, Math.min(mScaleFactor, 2.0f));
            focusX = detector.getFocusX() / mScaleFactor;
            focusY = detector.getFocusY() / mScaleFactor;

            recalculateCellsRect = true;
            onScaleActive = true;

            invalidate();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports distance as previous minus current position, so negating it
            // moves the board with the finger.
            dx += -distanceX;
            dy += -distanceY;
            onScrollActive = true;
            invalidate();
            return true;
        }
    }

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pan and zoom apply only to a fixed-size board; otherwise the detectors get no events
            // and raw touch points are stored.
            boolean scrollScaleEnabled = minesweeperModel.isFixedBoardSize();

            if (mScaleDetector != null && scrollScaleEnabled) {
                mScaleDetector.onTouchEvent(event);
            }
            if (mGestureDetector != null && scrollScaleEnabled) {
                mGestureDetector.onTouchEvent(event);
            }

            if (!onScaleActive && !onScrollActive) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int action = event.getAction();

                // The first finger fills slots 0 and 1, mapped through the inverse values from the
                // last draw when pan and zoom are on.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (scrollScaleEnabled) {
                        lastBoardTouchDownXY[0] = (int) ((x * canvasScaleX) + canvasDx);
                        lastBoardTouchDownXY[1] = (int) ((y * canvasScaleY) + canvasDy);
                    } else {
                        lastBoardTouchDownXY[0] = x;
                        lastBoardTouchDownXY[1] = y;
                    }
                }

                // Each extra pointer i fills slots 2i and 2i+1; the bound check drops pointers
                // past the fiftieth.
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    pointerCount = event.getPointerCount();
                    for (int i = 1, j = (i * 2), k = j + 1; i < pointerCount; i++, j = (i * 2), k = j + 1) {
                        if (k < lastBoardTouchDownXY.length) {
                            if (scrollScaleEnabled) {
                                lastBoardTouchDownXY[j] = (int) ((event.getX(i) * canvasScaleX) + canvasDx);
                                lastBoardTouchDownXY[k] = (int) ((event.getY(i) * canvasScaleY) + canvasDy);
                            } else {
                                lastBoardTouchDownXY[j] = (int) event.getX(i);
                                lastBoardTouchDownXY[k] = (int) event.getY(i);
                            }
                        }
                    }
                }

                // getAction is passed unmasked, so for pointer events it still carries the pointer
                // index bits.
                minesweeperController.onMinesweeperBoardTouch(lastBoardTouchDownXY[0], lastBoardTouchDownXY[1], action);

            } else {
                // During a gesture the stored pairs become Integer.MAX_VALUE, so later clicks get
                // that value rather than an old position. Example: pointerCount 0 gives n 2;
                // pointerCount 3 gives n 6.
                minesweeperController.resetHighlightBoardCell();
                int pc = pointerCount < 1 ? 1 : pointerCount;
                int n = Math.max(2, pc * 2);
                n = Math.min(n, lastBoardTouchDownXY.length);
                for (int i = 0; i < n; i++) {
                    lastBoardTouchDownXY[i] = Integer.MAX_VALUE;
                }
            }

            // Flags clear only after the up event is handled, so that event still takes the
            // gesture branch.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                onScaleActive = false;
                onScrollActive = false;
            }
            // Returning false lets the event reach the view's own handling, where clicks and long
            // clicks are detected.
            return false;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isMinesweeperReady()) {
                // ui not ready yet
                return;
            }

            if (!onScaleActive && !onScrollActive) {
                // Reports the first finger, then each extra finger recorded on pointer down;
                // pointerCount is cleared so the next tap starts from one finger.
                minesweeperController.onMinesweeperBoardClick(lastBoardTouchDownXY[0], lastBoardTouchDownXY[1]);

                for (int i = 1, j = (i * 2), k = j + 1; i < pointerCount; i++, j = (i * 2), k = j + 1) {
                    if (k < lastBoardTouchDownXY.length) {
                        int x = lastBoardTouchDownXY[j];
                        int y = lastBoardTouchDownXY[k];
                        minesweeperController.onMinesweeperBoardClick(x, y);
                    }
                }
                pointerCount = 0;
            }
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (!isMinesweeperReady()) {
                // ui not ready yet
                return false;
            }
            if (!onScaleActive && !onScrollActive) {
                // Same replay as the click handler; returning true consumes the long press so no
                // click follows.
                minesweeperController.onMinesweeperBoardLongClick(lastBoardTouchDownXY[0], lastBoardTouchDownXY[1]);

                for (int i = 1, j = (i * 2), k = j + 1; i < pointerCount; i++, j = (i * 2), k = j + 1) {
                    if (k < lastBoardTouchDownXY.length) {
                        int x = lastBoardTouchDownXY[j];
                        int y = lastBoardTouchDownXY[k];
                        minesweeperController.onMinesweeperBoardLongClick(x, y);
                    }
                }
                pointerCount = 0;
            }
            return true;
        }
    };

    /**
     * The view attaches none of these listeners itself; the caller registers them after setting
     * the model, which the touch listener reads directly.
     */
    public OnTouchListener getTouchListener() {
        return touchListener;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

}
