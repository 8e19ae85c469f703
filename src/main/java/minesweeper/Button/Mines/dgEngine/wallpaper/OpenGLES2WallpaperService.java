package minesweeper.Button.Mines.dgEngine.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * ****************************************************************************
 * <p/>
 * Class that abstracts wallpaper for OpenGL ES 2.0.
 * <p/>
 * ****************************************************************************
 */
public abstract class OpenGLES2WallpaperService extends GLWallpaperService {

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each call builds a separate engine, and each engine gets its own renderer from
        // getNewRenderer.
        return new OpenGLES2Engine();
    }

    /**
     * Class implementation using ES 2.0.
     */
    class OpenGLES2Engine extends GLWallpaperService.GLEngine {
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

            // As with GLSurfaceView, the client version has to be set before setRenderer.
            setEGLContextClientVersion(2);
            // Asks to keep the EGL context across pauses so shaders and textures survive. The
            // platform may still discard it.
            setPreserveEGLContextOnPause(true);

            // The renderer is supplied by the subclass.
            setRenderer(getNewRenderer());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // SUBCLASSES MUST OVERRIDE THIS

    /**
     * The subclass should return renderer here
     *
     */
    public abstract GLSurfaceView.Renderer getNewRenderer();

}
