package minesweeper.Button.Mines.dgEngine.game;

import android.opengl.Matrix;

import minesweeper.Button.Mines.dgEngine.controllers.GameControllers;

/**
 * View and projection matrices: the eye on the z axis looking at the origin, a perspective
 * projection for the surface's aspect ratio.
 */
public class GLESCamera {

    public final float[] viewMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];

    public GLESCamera() {
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 10f, 0f, 0f, 0f, 0f, 1f, 0f);
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    public void setViewport(int width, int height) {
        float ratio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1f, 1f, 2f, 100f);
    }

    /**
     * Moves the camera by the controllers' input. GameControllers carries no input in this app,
     * so the camera stays where it is.
     */
    public void moveByController(float deltaTime, GameControllers controllers) {
    }
}
