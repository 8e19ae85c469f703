package minesweeper.Button.Mines.db;

/**
 * Filter for the list of games; no filter options are in use.
 */
public class SudokuListFilter {
}
