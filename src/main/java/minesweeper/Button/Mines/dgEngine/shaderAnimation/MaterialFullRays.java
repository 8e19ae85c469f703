/*
 * Drives the "toy2" rays shader. setColors turns two ARGB ints into float arrays, and it must run
 * before the first applyMaterialParams, because both arrays stay null until then. Each frame,
 * applyMaterialParams moves time backwards and wraps it. It then uploads the time, a cosine blend
 * factor, both colours, the centre and the vertical scale to the handles found by
 * initializeShaderParam.
 */
package minesweeper.Button.Mines.dgEngine.shaderAnimation;

import android.opengl.GLES20;

import minesweeper.Button.Mines.dgEngine.engine.ShaderManager;
import minesweeper.Button.Mines.dgEngine.materials.Material;
import minesweeper.Button.Mines.dgEngine.math.MyMath;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public class MaterialFullRays extends Material {

    public int iGlobalTime;
    public float tekTime = 0f;
    /**
     * With a positive sign, tekTime decreases every frame.
     */
    public float sign = 1f;
    public float speed = 6f;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float YScale = 1.5f;
    private int uCenter;
    private int uYScale;
    private int uBackgroundColor;
    private int uRaysColor;
    private float[] backgroundColors;
    private float[] raysColors;

    private int uForColByTime;

    public MaterialFullRays(ShaderManager shaderManager) {
        super(shaderManager, "toy2");
    }

    @Override
    public void initializeShaderParam() {
        aPosition = glGetAttribLocation(shaderProgramHandler, "aPosition");
        aTextureCoord = glGetAttribLocation(shaderProgramHandler, "aTextureCoord");
        iGlobalTime = glGetUniformLocation(shaderProgramHandler, "iGlobalTime");
        umvp = glGetUniformLocation(shaderProgramHandler, "mvp");
        uForColByTime = glGetUniformLocation(shaderProgramHandler, "uForColByTime");
        uBackgroundColor = glGetUniformLocation(shaderProgramHandler, "uBackgroundColor");
        uRaysColor = glGetUniformLocation(shaderProgramHandler, "uRaysColor");
        uYScale = glGetUniformLocation(shaderProgramHandler, "uYScale");
        uCenter = glGetUniformLocation(shaderProgramHandler, "uCenter");
    }

    @Override
    public void applyMaterialParams(float[] v,float[] p, float deltaTime){
        tekTime += -sign * deltaTime;
        // wrap the time back after ten full turns (20 * PI)
        if(-tekTime*speed>=62.83185307179586) {
            // With speed 6, the wrap fires once tekTime reaches about -10.472, and adding 62.83/6
            // brings it back to about 0.
            tekTime += 62.83185307179586 / speed;
        }
        GLES20.glUniform1f(iGlobalTime, tekTime * speed);
        // cos(t/10)*0.5+0.5 keeps the factor within 0..1. The 20*PI wrap shifts the cosine
        // argument by exactly 2*PI, so the factor does not jump when the time wraps.
        GLES20.glUniform1f(uForColByTime, (float) Math.cos(tekTime * speed / 10f) * 0.5f + 0.5f);
        GLES20.glUniform4f(uBackgroundColor, backgroundColors[0], backgroundColors[1], backgroundColors[2], backgroundColors[3]);
        GLES20.glUniform4f(uRaysColor, raysColors[0], raysColors[1], raysColors[2], raysColors[3]);
        GLES20.glUniform2f(uCenter, centerX, centerY);
        GLES20.glUniform1f(uYScale, YScale);
    }

    /**
     * Each call allocates fresh arrays, and the four filled entries are uploaded in index order
     * 0..3.
     */
    public void setColors(int backgroundColor, int raysColor) {
        backgroundColors = new float[4];
        raysColors = new float[4];
        MyMath.argb8888ToFloats(backgroundColors, backgroundColor);
        MyMath.argb8888ToFloats(raysColors, raysColor);
    }

    @Override
    public void applyObjectParams(float[] v, float[] p, GLESObject o) {
    }
}
