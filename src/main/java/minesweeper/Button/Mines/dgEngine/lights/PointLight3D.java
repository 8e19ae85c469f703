/*
 * Renders a point light as a single GL point at its model-space origin and reports that origin in
 * view space. The constructor copies the origin into a direct float buffer. draw builds the MVP
 * into the inherited mObjectMVPMatrix and issues one GL_POINTS draw. getMV writes the transformed
 * position into that same array, so each call overwrites the other's result.
 */
package minesweeper.Button.Mines.dgEngine.lights;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import minesweeper.Button.Mines.dgEngine.engine.Texture;
import minesweeper.Button.Mines.dgEngine.materials.Material;

public class PointLight3D extends GLESLight {
    private FloatBuffer vertextBuffer;
    private float[] modelPosition = new float[]{0, 0, 0, 1f};
    public PointLight3D() {
        this(null, null);
    }

    public PointLight3D(Texture texture, Material material) {
        super(texture, material);
        // Four bytes per float; GL reads client vertex data from direct memory in the platform's
        // native byte order.
        vertextBuffer = ByteBuffer.allocateDirect(modelPosition.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertextBuffer.put(modelPosition);
        // Rewinds after the put so GL reads from the first float, not past the end.
        vertextBuffer.position(0);
    }

    @Override
    public void draw(float[] mView, float[] mProjection, float delta) {
        Matrix.multiplyMM(mObjectMVPMatrix, 0, mView, 0, mObjectMatrix, 0);
        Matrix.multiplyMM(mObjectMVPMatrix, 0, mProjection, 0, mObjectMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(material.umvp, 1, false, mObjectMVPMatrix, 0);
        // Only x, y and z of the four stored floats are read; GL supplies w as 1.
        GLES20.glVertexAttribPointer(material.aPosition, 3, GLES20.GL_FLOAT, false, 0, vertextBuffer);
        GLES20.glEnableVertexAttribArray(material.aPosition);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
    }

    @Override
    public float[] getMV(float[] mViewMatrix) {
        Matrix.multiplyMV(mObjectMVPMatrix, 0, mObjectMatrix, 0, modelPosition, 0);
        Matrix.multiplyMV(mObjectMVPMatrix, 0, mViewMatrix, 0, mObjectMVPMatrix, 0);
        return mObjectMVPMatrix;
    }

    @Override
    public int getType() {
        return POINT_LIGHT;
    }
}
