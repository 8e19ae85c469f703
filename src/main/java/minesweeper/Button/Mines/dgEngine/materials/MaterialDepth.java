/*
 * Binds the depth_only shader and looks up only its position attribute and mvp uniform. Both apply
 * hooks are empty, so the object's own draw must upload the MVP and vertices.
 */
package minesweeper.Button.Mines.dgEngine.materials;

import minesweeper.Button.Mines.dgEngine.engine.ShaderManager;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public class MaterialDepth extends Material {
    public MaterialDepth(ShaderManager iShaderManager) {
        super(iShaderManager, "depth_only");
    }

    @Override
    public void initializeShaderParam() {
        aPosition = glGetAttribLocation(shaderProgramHandler, "aPosition");
        umvp = glGetUniformLocation(shaderProgramHandler, "mvp");
    }

    @Override
    public void applyMaterialParams(float[] iVMatrix, float[] iPMatrix, float delta) {
    }

    @Override
    public void applyObjectParams(float[] mView, float[] mProjection, GLESObject obj) {
    }
}
