/*
 * Shows up to three fixed example boards and a button that closes the screen. For each board view
 * found in the layout, onCreate builds a model from two constant grids. The values of the first
 * grid become each cell's graphic number, and the 1 entries of the second mark cells as opened.
 * The board view gets that model plus a controller whose callbacks do nothing except
 * getNumberMines, which reads back the same first grid. The boards therefore draw the preset cells
 * while ignoring touches and clicks.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class TrainingActivity extends Activity {

	/**
	 * No-op controller: getNumberMines returns 0 and isBoardCellsRectDone returns false unless a
	 * subclass overrides them, as each board below overrides getNumberMines.
	 */
	private static class MSTrainingController implements MinesweeperController {
		@Override public void resetHighlightBoardCell() {}
		@Override public void onMinesweeperBoardTouch(int x, int y, int action) {}
		@Override public void onMinesweeperBoardClick(int x, int y) {}
		@Override public void onMinesweeperBoardLongClick(int x, int y) {}
		@Override public int getNumberMines(int posY, int posX) { return 0; }
		@Override public void setBoardCellRect(BoardCell boardCell, int left, int top, int right, int bottom) {}
		@Override public boolean isBoardCellsRectDone() { return false; }
		@Override public void setBoardCellsRectDone(boolean isDone) {}
	}


	private final String activityLogTag = "TrainingActivity";


    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        // Window flags and requestFeature run before super.onCreate and setContentView, because
        // requestFeature must come before any content is added to the window.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.training_activity);

    	MinesweeperBoardView mTrainingBoardView = (MinesweeperBoardView)findViewById(R.id.minesweeper_training_board1);
    	// A layout without this id simply skips the board.
    	if( mTrainingBoardView != null )
    	{
        	// Indexed [row][column]. Values go unchanged to setGraphicNumber and come back through
        	// getNumberMines.
        	final int[][] minesArray = {
              		{0,0,0,0,0},
              		{0,10,0,0,0},
              		{0,0,1,0,0},
              		{0,0,0,0,0},
              		{0,0,0,0,0},
            		};

        	// Must match minesArray in size, since initModel reads isOpen[y][x] for every cell of
        	// minesArray.
        	final int[][] isOpen = {
              		{0,0,0,0,0},
              		{0,0,0,0,0},
              		{0,0,1,0,0},
              		{0,0,0,0,0},
              		{0,0,0,0,0},
            		};
    		MinesweeperModel tmpMinesweeperModel = MinesweeperModel.createTmpInstance();
    		// The model is fully filled and marked ready before the view receives it.
    		initModel(tmpMinesweeperModel, minesArray, isOpen);

    		mTrainingBoardView.setMinesweeperModel( tmpMinesweeperModel );

    		// The anonymous subclass captures the final grid, so getNumberMines answers from the
    		// same data the cells were built from; posY is the row index.
    		mTrainingBoardView.setMinesweeperController( new MSTrainingController() {
    	 		@Override
    			public int getNumberMines(int posY, int posX)
    	 		{
    	 			return minesArray[posY][posX];
    	 		};

    		});
        }

    	mTrainingBoardView = (MinesweeperBoardView)findViewById(R.id.minesweeper_training_board2);
    	if( mTrainingBoardView != null )
    	{
        	final int[][] minesArray = {
              		{0,0,0,0,0},
              		{0,14,1,2,0},
              		{0,2,1,1,0},
              		{0,1,2,2,0},
              		{0,0,0,0,0},
            		};

        	final int[][] isOpen = {
              		{0,0,0,0,0},
              		{0,1,1,1,0},
              		{0,1,1,1,0},
              		{0,1,1,1,0},
              		{0,0,0,0,0},
            		};
    		MinesweeperModel tmpMinesweeperModel = MinesweeperModel.createTmpInstance();
    		initModel(tmpMinesweeperModel, minesArray, isOpen);

    		mTrainingBoardView.setMinesweeperModel( tmpMinesweeperModel );

    		mTrainingBoardView.setMinesweeperController( new MSTrainingController() {
    	 		@Override
    			public int getNumberMines(int posY, int posX)
    	 		{
    	 			return minesArray[posY][posX];
    	 		};

    		});
        }

		mTrainingBoardView = (MinesweeperBoardView)findViewById(R.id.minesweeper_training_board3);
    	if( mTrainingBoardView != null )
    	{
        	// An 8x8 board. Every cell of its isOpen grid is 1, so all cells start opened.
        	final int[][] minesArray = {
              		{14,14,1,0,1,2,10,13},
              		{14,3,2,1,2,14,13,10},
              		{1,1,2,14,3,1,3,10},
              		{0,0,2,11,2,0,2,13},
              		{0,0,1,1,1,0,1,10},
              		{0,0,0,0,0,0,2,13},
              		{1,1,2,1,2,2,3,10},
              		{13,10,13,10,13,10,10,13},
            		};

    		MinesweeperModel tmpMinesweeperModel = MinesweeperModel.createTmpInstance();
    		final int[][] isOpen = {
              		{1,1,1,1,1,1,1,1},
              		{1,1,1,1,1,1,1,1},
              		{1,1,1,1,1,1,1,1},
              		{1,1,1,1,1,1,1,1},
              		{1,1,1,1,1,1,1,1},
              		{1,1,1,1,1,1,1,1},
              		{1,1,1,1,1,1,1,1},
              		{1,1,1,1,1,1,1,1},
            		};

    		initModel(tmpMinesweeperModel, minesArray, isOpen);

    		mTrainingBoardView.setMinesweeperModel( tmpMinesweeperModel );

    		mTrainingBoardView.setMinesweeperController( new MSTrainingController() {
    	 		@Override
    			public int getNumberMines(int posY, int posX)
    	 		{
    	 			return minesArray[posY][posX];
    	 		};

    		});
        }
	}


	/**
	 * Both size pairs are taken from the grid: the row count and the length of row 0. The grid
	 * must therefore be non-empty and rectangular, or minesArray[0] or a later index throws.
	 */
	private void initModel(MinesweeperModel tmpMinesweeperModel, int[][] minesArray, int[][] isOpen) {
		tmpMinesweeperModel.setRazmerVisota(minesArray.length);
        tmpMinesweeperModel.setRazmerShirina(minesArray[0].length);
		tmpMinesweeperModel.setMinesArray( minesArray );
		tmpMinesweeperModel.setMY(minesArray.length);
		tmpMinesweeperModel.setMX(minesArray[0].length);
		// The cell array is sized from getMY/getMX read back after they were set just above.
		BoardCell[][] boardCells = new BoardCell[tmpMinesweeperModel.getMY()][tmpMinesweeperModel.getMX()];
		tmpMinesweeperModel.setBoardCells( boardCells );

		int my = tmpMinesweeperModel.getMY();
		int mx = tmpMinesweeperModel.getMX();
		for( int y = 0; y <= my-1; ++y)
        {
			for( int x = 0; x <= mx-1; ++x)
            {
                BoardCell cell = new BoardCell();
                cell.setGraphicNumber( minesArray[y][x] );
                // Only an entry equal to 1 opens a cell; any other value leaves it closed.
                cell.setOpened( isOpen[y][x] == 1 );
                cell.setPosX(x);
                cell.setPosY(y);
                boardCells[y][x] = cell;
            }
        }
		// Set only after every cell exists in boardCells.
		tmpMinesweeperModel.setReady( true );
	}


	public void onExitClick(View v) {
		finish();
	}
}
