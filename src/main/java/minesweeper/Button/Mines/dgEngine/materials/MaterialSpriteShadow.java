/*
 * Drives the sprite_shadow30 shader, which samples a shadow map alongside the sprite texture.
 * initializeShaderParam resolves the attribute and uniform locations once. Then, on each
 * applyMaterialParams call, it uploads the light's MVP matrix and binds the SHADOWMAP texture from
 * the TextureLoader to uShadowMap. The per-object hook is empty, so the animation, frame and
 * object MVP uniforms are not set here.
 */
package minesweeper.Button.Mines.dgEngine.materials;

import android.opengl.GLES20;

import minesweeper.Button.Mines.dgEngine.engine.ShaderManager;
import minesweeper.Button.Mines.dgEngine.engine.TextureLoader;
import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public class MaterialSpriteShadow extends Material {
    public int uAnimVector;
    public int uFrame;
    public int uShadowMap;
    public int umvpLight;
    float[] mvpLight;
    private final TextureLoader textureLoader;

    public MaterialSpriteShadow(ShaderManager iShaderManager, float[] mvpLight, TextureLoader textureLoader) {
        super(iShaderManager, "sprite_shadow30");
        // Keeps the caller's array reference, so later writes to that light matrix reach every
        // applyMaterialParams call without rebuilding the material.
        this.mvpLight = mvpLight;
        this.textureLoader = textureLoader;
    }

    @Override
    public void initializeShaderParam() {
        aPosition = glGetAttribLocation(shaderProgramHandler, "aPosition");
        aTextureCoord = glGetAttribLocation(shaderProgramHandler, "aTextureCoord");
        uBaseMap = glGetUniformLocation(shaderProgramHandler, "uBaseMap");
        uAnimVector = glGetUniformLocation(shaderProgramHandler, "uAnimVector");
        uFrame = glGetUniformLocation(shaderProgramHandler, "uFrame");
        umvp = glGetUniformLocation(shaderProgramHandler, "mvp");
        umvpLight = glGetUniformLocation(shaderProgramHandler, "mvpLight");
        uShadowMap = glGetUniformLocation(shaderProgramHandler, "uShadowMap");
    }

    @Override
    public void applyMaterialParams(float[] mView, float[] mProjection, float delta) {
        GLES20.glUniformMatrix4fv(umvpLight, 1, false, mvpLight, 0);
        textureLoader.getTexture(TextureLoader.StaticId.SHADOWMAP).use(uShadowMap);
    }

    @Override
    public void applyObjectParams(float[] mView, float[] mProjection, GLESObject obj) {
    }
}
