/*
 * Reads both sources from the assets through G.context, compiles each, and links them into
 * prog_id. Compile and link errors are logged without stopping, so a broken shader still leaves a
 * program id. It must run on the GL thread with a current context, after G.context is set.
 */
package minesweeper.Button.Mines.gles;

import static android.opengl.GLES20.*;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A shader program linked from a vertex and a fragment shader in the assets.
 */
public class Shader {
    public int prog_id;

    public Shader(String vertexAsset, String fragmentAsset) {
        int vs = compile(GL_VERTEX_SHADER, read(vertexAsset));
        int fs = compile(GL_FRAGMENT_SHADER, read(fragmentAsset));
        prog_id = glCreateProgram();
        glAttachShader(prog_id, vs);
        glAttachShader(prog_id, fs);
        glLinkProgram(prog_id);
        int[] status = new int[1];
        glGetProgramiv(prog_id, GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("Shader", glGetProgramInfoLog(prog_id));
        }
        // The shaders stay attached to the linked program, so deleting them here only frees them
        // once the program itself is deleted.
        glDeleteShader(vs);
        glDeleteShader(fs);
    }

    private static int compile(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("Shader", glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static String read(String asset) {
        try (InputStream in = G.context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing asset is fatal rather than leaving an empty source.
            throw new RuntimeException("Cannot read shader " + asset, e);
        }
    }
}
