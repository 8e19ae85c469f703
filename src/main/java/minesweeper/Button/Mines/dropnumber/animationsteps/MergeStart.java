/*
 * Selects which model moving-tile slot a fall and merge chain uses.
 */
package minesweeper.Button.Mines.dropnumber.animationsteps;

public enum MergeStart {
    FromFall,
    FromBlocksDelete;
}
