package minesweeper.Button.Mines.db;

/**
 * The cells of a game board; minesweeper games keep their board in SudokuGame's data instead.
 */
public class CellCollection {
}
