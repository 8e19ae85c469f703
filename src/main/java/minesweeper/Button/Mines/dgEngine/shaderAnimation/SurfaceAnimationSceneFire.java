/*
 * Shows the fire material on a full-screen 2D object. The colour selector chosen at construction
 * is handed to MaterialFullFire when init builds the scene layer. Each frame, the camera is moved
 * by the controllers before the default draw renders the layer.
 */
package minesweeper.Button.Mines.dgEngine.shaderAnimation;

import android.content.Context;
import android.graphics.Color;

import minesweeper.Button.Mines.dgEngine.controllers.GameControllers;
import minesweeper.Button.Mines.dgEngine.engine.ShaderManager;
import minesweeper.Button.Mines.dgEngine.engine.TextureLoader;
import minesweeper.Button.Mines.dgEngine.game.GLESCamera;
import minesweeper.Button.Mines.dgEngine.game.GameScene;
import minesweeper.Button.Mines.dgEngine.game.ResourceManager;
import minesweeper.Button.Mines.dgEngine.game.SceneManager;
import minesweeper.Button.Mines.dgEngine.objects.FullScreen2D;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

/**
 * Render image and apply one shader effect
 */
public class SurfaceAnimationSceneFire extends GameScene {

    /**
     * This value is passed unchanged to MaterialFullFire. SurfaceSceneManager passes 1 or 0, while
     * the one-argument constructor stores Color.BLACK.
     */
    int color;

    protected SurfaceAnimationSceneFire(SceneManager sceneManager) {
        super(sceneManager);
        color = Color.BLACK;
    }

    protected SurfaceAnimationSceneFire(SceneManager sceneManager, int color) {
        super(sceneManager);
        this.color = color;
    }

    @Override
    public void init(Context context, GLESCamera camera, GameControllers controllers, TextureLoader textureLoader, ResourceManager resourceManager, ShaderManager shaderManager) {
        super.init(context, camera, controllers, textureLoader, resourceManager, shaderManager);

        // This runs after super.init, which receives the shader manager, texture loader and other
        // managers that this code then reads through inherited fields.
        MaterialFullFire fire = new MaterialFullFire(shaders, color);
        // Before creating this scene, SurfaceSceneManager.getMainMenu loads the noise drawable on
        // GL_TEXTURE1.
        FullScreen2D screen = new FullScreen2D(this.textureLoader.getTexture(1), fire);
        screen.setGeometry(10f, 0f, 10f);
        sceneLayer.add(screen);
    }

    @Override
    public void onDrawFrame(float deltaTime) {
        super.onDrawFrame(deltaTime);
        // The camera is updated before defaultDraw, so each frame uses that frame's controller
        // input.
        camera.moveByController(deltaTime, this.controllers);
        super.defaultDraw(deltaTime);
    }

    @Override
    public void onActionsAfter(String key, GLESObject object) {

    }
}
