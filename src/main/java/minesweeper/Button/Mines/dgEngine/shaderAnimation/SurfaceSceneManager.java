/*
 * Chooses and builds the animation scene. setSceneType only takes effect on the next getMainMenu
 * call. That call loads the font atlas and noise texture before constructing the chosen scene, so
 * the scene's init can fetch them. onBackPressed destroys the current scene and tells the renderer
 * to finish.
 */
package minesweeper.Button.Mines.dgEngine.shaderAnimation;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.opengl.GLES20;

import minesweeper.Button.Mines.dgEngine.engine.Texture;
import minesweeper.Button.Mines.dgEngine.game.GameScene;
import minesweeper.Button.Mines.dgEngine.game.SceneManager;
import minesweeper.Button.Mines.dgEngine.objects.Font2D;

/**
 * Sample creates a class to control the scene
 */
public class SurfaceSceneManager extends SceneManager{

    /**
     * The rays scene is used unless setSceneType picks another.
     */
    private SCENE_TYPE sceneType = SCENE_TYPE.RAYS;

    /**
     * Creating Main Menu
     */
    @Override
    public GameScene getMainMenu(Context context) {

        // Textures are loaded before the scene is created, so the scene's init finds them when it
        // calls getTexture.
        textureLoader.loadSingleTexture(Font2D.generateFontAtlas(), GLES20.GL_TEXTURE0);
        textureLoader.loadSingleTexture(R.drawable.noise5, GLES20.GL_TEXTURE1, Texture.Compression.PNG);

        // FIRE passes 1 and FIRE_BLACK passes 0, which reach the fire shader as 1.0 or 0.0. The
        // default branch is reached only by a constant with no case of its own.
        switch (sceneType) {
            case RAYS:
                currentScene = new SurfaceAnimationSceneRays(this);
                break;
            case FIRE:
                currentScene = new SurfaceAnimationSceneFire(this, 1);
                break;
            case FIRE_BLACK:
                currentScene = new SurfaceAnimationSceneFire(this, 0);
                break;
            default:
                currentScene = new SurfaceAnimationSceneRays(this);
                break;
        }

        return currentScene;
    }

    public void setSceneType(SCENE_TYPE sceneType) {
        this.sceneType = sceneType;
    }

    @Override
    public void onBackPressed() {
        // currentScene is set only by getMainMenu, which must therefore have been called before a
        // back press.
        currentScene.destroy();
        renderer.sceneFinish();
    }

    public enum SCENE_TYPE {
        RAYS, FIRE, FIRE_BLACK};
}
