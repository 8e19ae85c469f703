/*
 * Drives one scene on a GLSurfaceView: the constructor stores this renderer in the scene manager's
 * renderer field, onSurfaceCreated builds the helpers and asks the manager for the main menu
 * scene, onSurfaceChanged sizes the viewport and camera, and onDrawFrame hands the scene the
 * seconds since the last frame. Once sceneFinish has run, frames only clear the screen.
 */
package minesweeper.Button.Mines.dgEngine.engine;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import minesweeper.Button.Mines.dgEngine.controllers.GameControllers;
import minesweeper.Button.Mines.dgEngine.game.GLESCamera;
import minesweeper.Button.Mines.dgEngine.game.GameScene;
import minesweeper.Button.Mines.dgEngine.game.ResourceManager;
import minesweeper.Button.Mines.dgEngine.game.SceneManager;

/**
 * Runs the scene manager's main scene on the GL thread. Everything is built again in
 * onSurfaceCreated, because a new EGL context has none of the old programs and textures.
 */
public class GLESRenderer implements GLSurfaceView.Renderer {

    private final Context context;
    private final SceneManager sceneManager;
    private GLESCamera camera;
    private GameScene scene;
    private long lastFrameNanos;
    /**
     * Volatile, so a value set by sceneFinish on any thread is seen by the GL thread's next
     * onDrawFrame.
     */
    private volatile boolean finished = false;

    public GLESRenderer(Context context, SceneManager sceneManager) {
        this.context = context;
        this.sceneManager = sceneManager;
        sceneManager.renderer = this;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ShaderManager shaderManager = new ShaderManager(context);
        TextureLoader textureLoader = new TextureLoader(context);
        camera = new GLESCamera();
        GameControllers controllers = new GameControllers();
        ResourceManager resourceManager = new ResourceManager();

        // Set before getMainMenu so the manager already holds this surface's loader while it
        // builds the scene.
        sceneManager.textureLoader = textureLoader;
        scene = sceneManager.getMainMenu(context);
        scene.init(context, camera, controllers, textureLoader, resourceManager, shaderManager);

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Restarting the clock here makes the first frame's delta count from surface creation, not
        // from a frame of an earlier surface.
        lastFrameNanos = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The camera rebuilds its projection from width / height, e.g. 1080 x 1920 gives a ratio
        // of 0.5625.
        camera.setViewport(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = System.nanoTime();
        // Nanoseconds to seconds: a gap of 16,666,667 ns gives about 0.0167 s.
        float deltaTime = (now - lastFrameNanos) / 1e9f;
        lastFrameNanos = now;

        // The clock is still advanced above, so drawing that resumes later does not get one huge
        // delta.
        if (finished || scene == null) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        scene.onDrawFrame(deltaTime);
    }

    /**
     * The current scene is done: stop drawing it.
     */
    public void sceneFinish() {
        finished = true;
    }
}
