/*
 * Callbacks the board view relies on: it stores each drawn cell's rectangle, keeps a flag telling
 * whether those rectangles are current, and receives touch, click and long-click positions.
 */
package minesweeper.Button.Mines;

@Deprecated
public interface MinesweeperController {

    boolean isBoardCellsRectDone();

    void resetHighlightBoardCell();

    void setBoardCellsRectDone(boolean b);

    void setBoardCellRect(BoardCell boardCell, int x1, int y1, int x2, int y2);
    
    void onMinesweeperBoardTouch(int x, int y, int action);

    void onMinesweeperBoardClick(int x, int y);

    void onMinesweeperBoardLongClick(int x, int y);

    int getNumberMines(int x, int y);
    
}
