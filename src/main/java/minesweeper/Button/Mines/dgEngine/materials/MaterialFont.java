/*
 * Wraps the font shader: initializeShaderParam resolves the position and texture-coordinate
 * attributes plus the mvp, uColor and uBaseMap uniforms. Both apply hooks are empty, so nothing
 * here uploads the color or texture.
 */
package minesweeper.Button.Mines.dgEngine.materials;

import minesweeper.Button.Mines.dgEngine.engine.ShaderManager;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public class MaterialFont extends Material {
    private float[] color;
    public int uColor;

    public MaterialFont(ShaderManager iShaderManager) {
        super(iShaderManager, "font");
    }

    @Override
    public void initializeShaderParam() {
        aPosition = glGetAttribLocation(shaderProgramHandler, "aPosition");
        aTextureCoord = glGetAttribLocation(shaderProgramHandler, "aTextureCoord");
        umvp = glGetUniformLocation(shaderProgramHandler, "mvp");
        uColor = glGetUniformLocation(shaderProgramHandler, "uColor");
        uBaseMap = glGetUniformLocation(shaderProgramHandler, "uBaseMap");
        // Opaque white; the array exists only after initializeShaderParam has run, and is null
        // before.
        color = new float[]{1, 1, 1, 1};
    }

    @Override
    public void applyMaterialParams(float[] mView, float[] mProjection, float delta) {
    }

    @Override
    public void applyObjectParams(float[] mView, float[] mProjection, GLESObject obj) {
    }
}
