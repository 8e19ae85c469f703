package minesweeper.Button.Mines.dgEngine.game;

import android.content.Context;

import minesweeper.Button.Mines.dgEngine.engine.GLESRenderer;
import minesweeper.Button.Mines.dgEngine.engine.TextureLoader;

/**
 * Chooses the scenes to show. The renderer sets itself and the texture loader here before it asks
 * for the main menu.
 */
public abstract class SceneManager {

    public GLESRenderer renderer;
    public TextureLoader textureLoader;
    public GameScene currentScene;

    public abstract GameScene getMainMenu(Context context);

    public abstract void onBackPressed();
}
