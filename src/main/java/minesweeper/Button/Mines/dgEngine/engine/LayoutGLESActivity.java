package minesweeper.Button.Mines.dgEngine.engine;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import minesweeper.Button.Mines.dgEngine.game.SceneManager;

/**
 * An activity with its own layout and a GLSurfaceView in it that draws a scene. The subclass sets
 * its content view, then calls setSurface and setSceneManager.
 */
public class LayoutGLESActivity extends Activity {

    private GLSurfaceView surface;
    private GLESRenderer renderer;

    protected void setSurface(GLSurfaceView surface) {
        this.surface = surface;
        surface.setEGLContextClientVersion(2);
    }

    protected void setSceneManager(SceneManager sceneManager) {
        renderer = new GLESRenderer(this, sceneManager);
        surface.setRenderer(renderer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView.onResume/onPause need the render thread that setRenderer starts.
        if (renderer != null) {
            surface.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (renderer != null) {
            surface.onPause();
        }
    }
}
