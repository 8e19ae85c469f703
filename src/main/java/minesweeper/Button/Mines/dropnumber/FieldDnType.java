/*
 * Lists the supported field sizes; the only one is 5 wide and 7 high.
 */
package minesweeper.Button.Mines.dropnumber;

public enum FieldDnType {
    Field5x7;

}
