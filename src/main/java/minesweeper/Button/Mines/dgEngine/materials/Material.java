package minesweeper.Button.Mines.dgEngine.materials;

import android.opengl.GLES20;

import minesweeper.Button.Mines.dgEngine.engine.ShaderManager;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

/**
 * A shader program and how to feed it. The subclass looks up its attribute and uniform locations in
 * initializeShaderParam; a location the program lacks stays -1.
 */
public abstract class Material extends GLES20 {

    public int aPosition = -1;
    public int aTextureCoord = -1;
    public int umvp = -1;
    public int uBaseMap = -1;
    protected int shaderProgramHandler;

    public Material(ShaderManager shaderManager, String programName) {
        shaderProgramHandler = shaderManager.getProgram(programName);
        initializeShaderParam();
    }

    public void use() {
        glUseProgram(shaderProgramHandler);
    }

    public abstract void initializeShaderParam();

    /**
     * Per-frame uniforms, once before the objects that use this material are drawn.
     */
    public abstract void applyMaterialParams(float[] mView, float[] mProjection, float delta);

    /**
     * Per-object uniforms, before each object is drawn.
     */
    public abstract void applyObjectParams(float[] mView, float[] mProjection, GLESObject obj);
}
