/*
 * Base for drawable objects: a scene reads material to prepare the program and then calls draw
 * with the view and projection. setPositionI keeps position and a translation-only model matrix in
 * step, and a subclass may fill mObjectMVPMatrix for its draw.
 */
package minesweeper.Button.Mines.dgEngine.objects;

import android.opengl.Matrix;

import minesweeper.Button.Mines.dgEngine.engine.Texture;
import minesweeper.Button.Mines.dgEngine.materials.Material;

/**
 * A drawable object: its texture, its material and its place in the world (model matrix).
 */
public abstract class GLESObject {

    public float[] position = new float[]{0f, 0f, 0f};
    protected float[] mObjectMatrix = new float[16];
    protected float[] mObjectMVPMatrix = new float[16];
    protected Texture texture;
    public Material material;
    protected boolean animated = false;

    public GLESObject(Texture texture, Material material) {
        this.texture = texture;
        this.material = material;
        Matrix.setIdentityM(mObjectMatrix, 0);
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Replaces the whole model matrix: (1, 2, 3) gives identity translated by 1, 2, 3, dropping
     * any earlier transform.
     */
    public void setPositionI(float x, float y, float z) {
        position[0] = x;
        position[1] = y;
        position[2] = z;
        Matrix.setIdentityM(mObjectMatrix, 0);
        Matrix.translateM(mObjectMatrix, 0, x, y, z);
    }

    public abstract void draw(float[] mView, float[] mProjection, float delta);
}
