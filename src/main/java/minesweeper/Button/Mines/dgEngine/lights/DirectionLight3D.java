/*
 * Models a directional light as one fixed four-component vector, passed through MyMatrix.normalize
 * once at construction; it draws nothing, and getMV hands back that vector whatever view matrix is
 * given.
 */
package minesweeper.Button.Mines.dgEngine.lights;

import minesweeper.Button.Mines.dgEngine.math.MyMatrix;

public class DirectionLight3D extends GLESLight {
    private float[] lightVector;
    private float[] tmpVec = new float[]{0, 0, 0, 1f};

    public DirectionLight3D(float x, float y, float z) {
        super(null, null);
        lightVector = new float[]{x, y, z, 1.0f};
        MyMatrix.normalize(lightVector);
    }

    @Override
    public void draw(float[] mView, float[] mProjection, float delta) {
    }

    @Override
    public float[] getMV(float[] mViewMatrix) {
        // Returns the stored array itself, not a copy, so a caller that writes into it changes the
        // light for every later call.
        return lightVector;
    }

    @Override
    public int getType() {
        return DIRECTION_LIGHT;
    }
}
