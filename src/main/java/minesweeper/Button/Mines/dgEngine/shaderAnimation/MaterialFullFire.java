/*
 * Drives the "fire" shader. initializeShaderParam looks up the attribute and uniform handles in
 * the linked program, and those handles must exist before the per-frame calls use them.
 * applyMaterialParams then runs once per frame: it advances a wrapping time counter and uploads it
 * together with the fire colour selector. Nothing is set per object.
 */
package minesweeper.Button.Mines.dgEngine.shaderAnimation;

import android.opengl.GLES20;

import minesweeper.Button.Mines.dgEngine.engine.ShaderManager;
import minesweeper.Button.Mines.dgEngine.materials.Material;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public class MaterialFullFire extends Material {

    /**
     * This is the location of the uniform, not a time value; the running time is kept in tekTime.
     */
    public int iGlobalTime;
    public float tekTime = 0f;
    /**
     * Sets the direction the time counter moves; the wrap check multiplies by it, so the check
     * also works when time runs downward.
     */
    public float sign = 1f;
    public float speed = 0.5f;
    private int uForColByTime;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float YScale = 1.5f;
    private int uCenter;
    private int uYScale;
    private int fireColor;

    public MaterialFullFire(ShaderManager shaderManager) {
        super(shaderManager, "fire");
    }

    /**
     * The selector is sent to the shader as a float; the one-argument constructor leaves it at 0.
     */
    public MaterialFullFire(ShaderManager shaderManager, int fireColor) {
        super(shaderManager, "fire");
        this.fireColor = fireColor;
    }

    @Override
    public void initializeShaderParam() {
        aPosition = glGetAttribLocation(shaderProgramHandler, "aPosition");
        aTextureCoord = glGetAttribLocation(shaderProgramHandler, "aTextureCoord");
        uBaseMap = glGetUniformLocation(shaderProgramHandler, "uBaseMap");
        iGlobalTime = glGetUniformLocation(shaderProgramHandler, "iGlobalTime");
        umvp = glGetUniformLocation(shaderProgramHandler, "mvp");
        uForColByTime = glGetUniformLocation(shaderProgramHandler, "uForColByTime");
    }

    @Override
    public void applyMaterialParams(float[] v,float[] p, float deltaTime){
        // With sign 1, a counter at 30.01 resets to 0 before this frame's delta is added. With
        // sign -1, the reset happens once the counter passes -30.
        if(tekTime*sign>30f) {
            tekTime = 0f;
        }
        tekTime += sign * deltaTime;
        // The shader receives the scaled time, so with speed 0.5 it climbs to about 15 before the
        // wrap.
        GLES20.glUniform1f(iGlobalTime, tekTime * speed);

        GLES20.glUniform1f(uForColByTime,fireColor);
    }

    @Override
    public void applyObjectParams(float[] v, float[] p, GLESObject o) {
    }
}
