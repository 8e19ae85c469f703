package minesweeper.Button.Mines.gles;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A GL texture loaded from an image in the assets. antialiasing picks linear filtering (else
 * nearest); clampx/clampy clamp that axis to the edge (else it repeats).
 */
public class Texture {
    public int tex_id;

    public Texture(String name, Boolean antialiasing, Boolean clampx, Boolean clampy) {
        Bitmap bitmap;
        try (InputStream in = G.context.getAssets().open(name)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read texture " + name, e);
        }

        int[] ids = new int[1];
        glGenTextures(1, ids, 0);
        tex_id = ids[0];
        glBindTexture(GL_TEXTURE_2D, tex_id);
        int filter = antialiasing ? GL_LINEAR : GL_NEAREST;
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, clampx ? GL_CLAMP_TO_EDGE : GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, clampy ? GL_CLAMP_TO_EDGE : GL_REPEAT);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    /**
     * Binds the texture to texture unit 'unit' (0 for GL_TEXTURE0).
     */
    public void Use(int unit) {
        glActiveTexture(GL_TEXTURE0 + unit);
        glBindTexture(GL_TEXTURE_2D, tex_id);
    }
}
