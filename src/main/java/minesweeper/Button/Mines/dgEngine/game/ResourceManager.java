package minesweeper.Button.Mines.dgEngine.game;

/**
 * Shared resources handed to a scene's init. The background scenes load theirs through the
 * texture loader and shader manager, so it holds nothing.
 */
public class ResourceManager {
}
