/*
 * Builds a GL program from a vertex and a fragment shader asset on the first request for a name
 * and caches its handle, so later requests for that name return the same handle. It issues GL
 * calls, so it must be used on a thread with a current GL context, and its handles belong to that
 * context.
 */
package minesweeper.Button.Mines.dgEngine.engine;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Builds shader programs from the assets shaders/NAME.vsh and shaders/NAME.fsh, once per name.
 */
public class ShaderManager {
    private static final String TAG = "ShaderManager";

    private final Context context;
    /**
     * Name to linked program handle; entries are never removed.
     */
    private final HashMap<String, Integer> programs = new HashMap<>();

    public ShaderManager(Context context) {
        this.context = context;
    }

    public int getProgram(String name) {
        Integer program = programs.get(name);
        if (program == null) {
            // Compile and link errors are only logged, so a failed program is still cached and not
            // retried; a missing asset throws from readAsset before anything is cached.
            program = link(compile(GLES20.GL_VERTEX_SHADER, readAsset("shaders/" + name + ".vsh")),
                    compile(GLES20.GL_FRAGMENT_SHADER, readAsset("shaders/" + name + ".fsh")));
            programs.put(name, program);
        }
        return program;
    }

    private String readAsset(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read shader " + path, e);
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 is GL_FALSE; the handle is returned anyway, so the link step then reports
        // its own failure.
        if (status[0] == 0) {
            Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static int link(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, GLES20.glGetProgramInfoLog(program));
        }
        // Deleting attached shaders only flags them; GL frees them with the program, which stays
        // usable.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }
}
