package minesweeper.Button.Mines;

import android.graphics.Rect;

/**
 * One cell of the older board (MinesweeperModel / MinesweeperBoardView). graphicNumber is an
 * ordinal of BoardCellDrawable.Images; the rect is the cell's place on the board view, recorded by
 * the controller while the board is drawn.
 */
@Deprecated
public class BoardCell {
    private final Rect rect = new Rect();
    private boolean opened;
    private boolean flag;
    private int graphicNumber = BoardCellDrawable.Images.Empty.ordinal();
    private boolean needRedraw;
    private int posX;
    private int posY;
    /**
     * When the cell was last flagged, in whole seconds.
     */
    private long flagTime;

    public BoardCell() {
    }

    public Rect getRect() {
        return rect;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getGraphicNumber() {
        return graphicNumber;
    }

    public void setGraphicNumber(int graphicNumber) {
        this.graphicNumber = graphicNumber;
    }

    public boolean isNeedRedraw() {
        return needRedraw;
    }

    public void setNeedRedraw(boolean needRedraw) {
        this.needRedraw = needRedraw;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public long getFlagTime() {
        return flagTime;
    }

    public void setFlagTime(long flagTime) {
        this.flagTime = flagTime;
    }
}
