/*
 * Declares an empty class with no fields or methods.
 */
package minesweeper.Button.Mines.subscription;

public class MyPurchasaeParams {
}
