/*
 * The three square board sizes a 2048 game can be built with.
 */
package minesweeper.Button.Mines.block2048;

public enum Field2048Type {
    Field4x4,
    Field5x5,
    Field6x6
}
