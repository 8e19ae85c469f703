/*
 * Abstract base for lights: a drawable GLESObject that also reports a light vector for a given
 * view matrix through getMV and names its kind with the POINT_LIGHT or DIRECTION_LIGHT code.
 */
package minesweeper.Button.Mines.dgEngine.lights;

import minesweeper.Button.Mines.dgEngine.engine.Texture;
import minesweeper.Button.Mines.dgEngine.materials.Material;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public abstract class GLESLight extends GLESObject {
    public static final int POINT_LIGHT = 0;
    public static final int DIRECTION_LIGHT = 1;

    public GLESLight(Texture texture, Material material) {
        super(texture, material);
    }

    public abstract float[] getMV(float[] mViewMatrix);

    public abstract int getType();
}
