package minesweeper.Button.Mines.dgEngine.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.HashMap;

/**
 * Loads bitmaps into GL textures. Textures are numbered in load order (0, 1, ...); ids in
 * StaticId are kept for textures the engine renders itself.
 */
public class TextureLoader {

    public static final class StaticId {
        public static final int SHADOWMAP = 1000;
    }

    private final Context context;
    private final HashMap<Integer, Texture> textures = new HashMap<>();
    private int nextId = 0;

    public TextureLoader(Context context) {
        this.context = context;
    }

    /**
     * Uploads the bitmap to a new texture on the given unit (GL_TEXTUREn).
     */
    public Texture loadSingleTexture(Bitmap bitmap, int glTextureUnit) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glActiveTexture(glTextureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 repeats only power-of-two textures.
        int wrap = isPowerOfTwo(bitmap.getWidth()) && isPowerOfTwo(bitmap.getHeight())
                ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        Texture texture = new Texture(ids[0], glTextureUnit, bitmap.getWidth(), bitmap.getHeight());
        textures.put(nextId++, texture);
        return texture;
    }

    /**
     * Decodes a drawable resource at its stored size and uploads it. PNG is the only format.
     */
    public Texture loadSingleTexture(int drawableRes, int glTextureUnit, Texture.Compression compression) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        Texture texture = loadSingleTexture(bitmap, glTextureUnit);
        bitmap.recycle();
        return texture;
    }

    public Texture getTexture(int id) {
        return textures.get(id);
    }

    private static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }
}
