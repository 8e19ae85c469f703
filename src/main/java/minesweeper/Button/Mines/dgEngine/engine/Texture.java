package minesweeper.Button.Mines.dgEngine.engine;

import android.opengl.GLES20;

/**
 * A GL texture object bound to a fixed texture unit (GL_TEXTUREn).
 */
public class Texture {

    /**
     * Image formats TextureLoader can read from resources.
     */
    public enum Compression {
        PNG
    }

    public final int id;
    public final int unit;
    public final int width;
    public final int height;

    public Texture(int id, int unit, int width, int height) {
        this.id = id;
        this.unit = unit;
        this.width = width;
        this.height = height;
    }

    /**
     * Binds the texture to its unit and points the sampler uniform at that unit.
     */
    public void use(int uniformLocation) {
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLES20.glUniform1i(uniformLocation, unit - GLES20.GL_TEXTURE0);
    }
}
