package minesweeper.Button.Mines.dgEngine.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import minesweeper.Button.Mines.dgEngine.engine.Texture;
import minesweeper.Button.Mines.dgEngine.materials.Material;

/**
 * A textured quad that always fills the screen, whatever the camera: it is drawn through an
 * orthographic projection of exactly its own size. Texture coordinates run 0..1 from the top left.
 */
public class FullScreen2D extends GLESObject {

    private FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;

    public FullScreen2D(Texture texture, Material material) {
        super(texture, material);
        textureBuffer = floatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
        setGeometry(2f, 0f, 2f);
    }

    /**
     * The quad is width x height model units, centred on the origin, at depth z.
     */
    public void setGeometry(float width, float z, float height) {
        float w = width / 2f;
        float h = height / 2f;
        vertexBuffer = floatBuffer(new float[]{-w, -h, z, w, -h, z, -w, h, z, w, h, z});
        Matrix.orthoM(mObjectMVPMatrix, 0, -w, w, -h, h, -z - 1f, -z + 1f);
    }

    @Override
    public void draw(float[] mView, float[] mProjection, float delta) {
        GLES20.glUniformMatrix4fv(material.umvp, 1, false, mObjectMVPMatrix, 0);
        if (texture != null && material.uBaseMap >= 0) {
            texture.use(material.uBaseMap);
        }
        GLES20.glVertexAttribPointer(material.aPosition, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(material.aPosition);
        if (material.aTextureCoord >= 0) {
            GLES20.glVertexAttribPointer(material.aTextureCoord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(material.aTextureCoord);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(material.aPosition);
        if (material.aTextureCoord >= 0) {
            GLES20.glDisableVertexAttribArray(material.aTextureCoord);
        }
    }

    private static FloatBuffer floatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
