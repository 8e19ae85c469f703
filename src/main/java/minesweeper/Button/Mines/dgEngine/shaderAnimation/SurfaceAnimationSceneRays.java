/*
 * Shows the rays material on a full-screen 2D object. init reads the background and rays colours
 * from resources and passes them to the material before adding the object to the scene layer. Each
 * frame, the camera is moved by the controllers and the default draw renders the layer.
 */
package minesweeper.Button.Mines.dgEngine.shaderAnimation;

import Dalmelix.Button.Mines.R;

import android.content.Context;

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
public class SurfaceAnimationSceneRays extends GameScene {

    protected SurfaceAnimationSceneRays(SceneManager sceneManager) {
        super(sceneManager);
    }

    @Override
    public void init(Context context, GLESCamera camera, GameControllers controllers, TextureLoader textureLoader, ResourceManager resourceManager, ShaderManager shaderManager) {
        super.init(context, camera, controllers, textureLoader, resourceManager, shaderManager);

        MaterialFullRays rays = new MaterialFullRays(shaders);
        // setColors must run here, before the first frame, because the material's colour arrays
        // are null until then.
        rays.setColors(context.getResources().getColor(R.color.startBackground), context.getResources().getColor(R.color.raysColor));
        // Uses the same texture index as the fire scene; getMainMenu loads the noise image on
        // GL_TEXTURE1 before this scene is built.
        FullScreen2D screen = new FullScreen2D(this.textureLoader.getTexture(1), rays);
        screen.setGeometry(10f, 0f, 10f);
        sceneLayer.add(screen);
    }

    @Override
    public void onDrawFrame(float deltaTime) {
        super.onDrawFrame(deltaTime);
        // The camera moves before drawing, so each frame reflects the current controller input.
        camera.moveByController(deltaTime, this.controllers);
        super.defaultDraw(deltaTime);
    }

    @Override
    public void onActionsAfter(String key, GLESObject object) {

    }
}
