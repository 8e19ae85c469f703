package minesweeper.Button.Mines.dgEngine.controllers;

/**
 * Input state handed to a scene. The background scenes take no input, so it holds nothing.
 */
public class GameControllers {
}
