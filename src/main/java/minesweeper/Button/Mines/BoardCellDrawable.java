/*
 * Draws one minesweeper board cell as an Android Drawable by picking one of several preloaded
 * image resources. The constructor loads every image once. setBoardCell and
 * setMinesweeperController attach the cell to show and the controller that supplies neighbour
 * counts. draw then chooses an image from the cell's graphic number, flag and opened state, and
 * stretches it over this drawable's bounds. Images ordinals double as the integer graphic numbers
 * stored on the cell.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

@Deprecated
public class BoardCellDrawable extends Drawable {
    // Images

    public enum Images {
        /**
         * Order matters because ordinals are compared with cell graphic numbers and indexed by
         * mine counts: Empty is 0, N1 to N9 are 1 to 9, and GMine is 10, the same value the
         * controller returns for a mine.
         */
        Empty, N1, N2, N3, N4, N5, N6, N7, N8, N9, GMine, RMine, HintMine, Button, Flag, WRFlag, EmptyHighlight, DemoMine
    }

    private BoardCell boardCell;
    /**
     * values() is cached once so an integer count can be turned back into the enum constant with
     * that ordinal.
     */
    private final Images[] rectImagesInt = Images.values();
    private Drawable rectButton;
    private Drawable rectFlag;
    private Drawable rectWRFlag;
    private Drawable rectEmpty;
    private Drawable rectGMine;
    private Drawable rectRMine;
    private Drawable rectHintMine;
    private Drawable[] rectN;
    private MinesweeperController minesweeperController;

    public BoardCellDrawable(Context context) {
        Resources resources = context.getResources();

        rectButton = ResourcesCompat.getDrawable(resources, R.drawable.button, null);
        rectFlag = ResourcesCompat.getDrawable(resources, R.drawable.flag, null);
        rectWRFlag = ResourcesCompat.getDrawable(resources, R.drawable.wrflag, null);
        rectEmpty = ResourcesCompat.getDrawable(resources, R.drawable.empty, null);
        rectGMine = ResourcesCompat.getDrawable(resources, R.drawable.gmine, null);
        rectRMine = ResourcesCompat.getDrawable(resources, R.drawable.rmine, null);
        rectHintMine = ResourcesCompat.getDrawable(resources, R.drawable.hintmine, null);
        // rectN[i] holds the image for count i + 1, and getGraphicsDrawable relies on this
        // off-by-one layout.
        rectN = new Drawable[9];
        rectN[0] = ResourcesCompat.getDrawable(resources, R.drawable.n1, null);
        rectN[1] = ResourcesCompat.getDrawable(resources, R.drawable.n2, null);
        rectN[2] = ResourcesCompat.getDrawable(resources, R.drawable.n3, null);
        rectN[3] = ResourcesCompat.getDrawable(resources, R.drawable.n4, null);
        rectN[4] = ResourcesCompat.getDrawable(resources, R.drawable.n5, null);
        rectN[5] = ResourcesCompat.getDrawable(resources, R.drawable.n6, null);
        rectN[6] = ResourcesCompat.getDrawable(resources, R.drawable.n7, null);
        rectN[7] = ResourcesCompat.getDrawable(resources, R.drawable.n8, null);
        rectN[8] = ResourcesCompat.getDrawable(resources, R.drawable.n9, null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (boardCell == null) return;

        int x = boardCell.getPosX();
        int y = boardCell.getPosY();

        Drawable drawable;

        // Checks run in priority order: the five special graphics first, then a flag, then the
        // opened state, else the closed button. A cell whose graphic number is one of those
        // special ordinals is drawn that way even if it is flagged or opened.
        final int graphicNumber = boardCell.getGraphicNumber();
        if (graphicNumber == Images.EmptyHighlight.ordinal()) {
            drawable = rectEmpty;
        } else if (graphicNumber == Images.WRFlag.ordinal()) {
            drawable = rectWRFlag;
        } else if (graphicNumber == Images.RMine.ordinal()) {
            drawable = rectRMine;
        } else if (graphicNumber == Images.HintMine.ordinal()) {
            drawable = rectHintMine;
        } else if (graphicNumber == Images.DemoMine.ordinal()) {
            drawable = rectGMine;
        } else if (boardCell.isFlag()) {
            drawable = rectFlag;
        } else if (boardCell.isOpened()) {
            // The controller is indexed row first (y, x), and setMinesweeperController must have
            // been called before an opened cell is drawn.
            int m = minesweeperController.getNumberMines(y, x);

            // 10 marks a mine, 0 an empty cell without neighbouring mines
            if (m == 10) {
                drawable = rectGMine;
            } else if (m == 0) {
                drawable = rectEmpty;
            } else {
                // Drawing writes the count back to the cell. Counts 1 to 9 never equal a special
                // ordinal (11, 12, 15, 16, 17), so later draws still reach this branch. Example: m
                // = 3 gives rectImagesInt[3] = N3, which maps to rectN[2], the n3 image.
                boardCell.setGraphicNumber(m);
                drawable =  getGraphicsDrawable(rectImagesInt[m]);
            }
        } else {
            drawable = rectButton;
        }

        // A null image leaves the cell blank. Bounds are reset on every draw because the same
        // image instances are reused for every draw of this object.
        if (drawable != null) {
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        }
    }

    /**
     * Number cases use ordinal minus one to match the rectN layout, and anything unmatched falls
     * back to the empty image.
     */
    private Drawable getGraphicsDrawable(Images gId) {
        switch (gId) {
            case N1:
            case N2:
            case N3:
            case N4:
            case N5:
            case N6:
            case N7:
            case N8:
            case N9: {
                return rectN[gId.ordinal() - 1];
            }

            case GMine: {
                return rectGMine;
            }

            case RMine: {
                return rectRMine;
            }

            case HintMine: {
                return rectHintMine;
            }

            case Button: {
                return rectButton;
            }

            case Flag: {
                return rectFlag;
            }

            case WRFlag: {
                return rectWRFlag;
            }

            case Empty:
            case EmptyHighlight: {
                return rectEmpty;
            }
            case DemoMine: {
                return rectGMine;
            }

            default: {
                return rectEmpty;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public BoardCell getBoardCell() {
        return boardCell;
    }

    public void setBoardCell(BoardCell boardCell) {
        this.boardCell = boardCell;
    }

    public void setMinesweeperController(MinesweeperController minesweeperController) {
        this.minesweeperController = minesweeperController;
    }
}
