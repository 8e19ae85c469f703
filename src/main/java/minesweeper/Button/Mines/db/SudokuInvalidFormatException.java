package minesweeper.Button.Mines.db;

/**
 * Represent exception which is fired when there is trying load invalid sudoku.
 */
public class SudokuInvalidFormatException extends Exception {

	private static final long serialVersionUID = -5415032786641425594L;
	private final String mData;

	public SudokuInvalidFormatException(String data) {
		super("Invalid format of sudoku.");
		// Keeps the rejected input so callers can report it through getData.
		mData = data;
	}

	public String getData() {
		return mData;
	}
}
