/*
 * Base for scenes: init stores the per-context helpers the renderer created, onDrawFrame clears
 * colour and depth, and defaultDraw walks sceneLayer in list order. For each object it makes the
 * material's program current, sets per-frame then per-object uniforms, and lets the object issue
 * its draw. A subclass fills sceneLayer and handles finished actions; init must run before any
 * drawing, since camera is null until then.
 */
package minesweeper.Button.Mines.dgEngine.game;

import android.content.Context;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import minesweeper.Button.Mines.dgEngine.controllers.GameControllers;
import minesweeper.Button.Mines.dgEngine.engine.ShaderManager;
import minesweeper.Button.Mines.dgEngine.engine.TextureLoader;
import minesweeper.Button.Mines.dgEngine.materials.Material;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

/**
 * A scene: the objects of sceneLayer drawn with their materials through the camera.
 */
public abstract class GameScene {

    protected final SceneManager sceneManager;
    protected Context context;
    protected GLESCamera camera;
    protected GameControllers controllers;
    protected TextureLoader textureLoader;
    protected ResourceManager resourceManager;
    protected ShaderManager shaders;
    /**
     * Draw order of defaultDraw; destroy empties it.
     */
    protected final List<GLESObject> sceneLayer = new ArrayList<>();

    public GameScene(SceneManager sceneManager) {
        this.sceneManager = sceneManager;
    }

    public void init(Context context, GLESCamera camera, GameControllers controllers, TextureLoader textureLoader, ResourceManager resourceManager, ShaderManager shaderManager) {
        this.context = context;
        this.camera = camera;
        this.controllers = controllers;
        this.textureLoader = textureLoader;
        this.resourceManager = resourceManager;
        this.shaders = shaderManager;
    }

    /**
     * Starts a frame with a cleared screen.
     */
    public void onDrawFrame(float deltaTime) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void defaultDraw(float deltaTime) {
        // Read on each frame, so a projection rebuilt by onSurfaceChanged applies to the next
        // frame.
        float[] view = camera.viewMatrix;
        float[] projection = camera.projectionMatrix;
        for (GLESObject object : sceneLayer) {
            // Every object in the layer needs a non-null material, or this loop throws.
            Material material = object.material;
            // The program must be current before its uniforms are set, so use comes first, then
            // material and object uniforms, then the object's own uniforms and attributes in draw.
            material.use();
            material.applyMaterialParams(view, projection, deltaTime);
            material.applyObjectParams(view, projection, object);
            object.draw(view, projection, deltaTime);
        }
    }

    /**
     * Called when an action on an object (an animation, a tap) has finished.
     */
    public abstract void onActionsAfter(String key, GLESObject object);

    public void destroy() {
        // Only empties the list; textures and programs stay with the loader and shader manager.
        sceneLayer.clear();
    }
}
