/*
 * Asks EGL for one config with 8-bit colour channels, 16-bit depth and ES 2.0 support. It tries
 * first with one sample buffer of 4 samples, then without. If neither exists it throws instead of
 * returning null.
 */
package minesweeper.Button.Mines.gles;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB888 config with a 16-bit depth buffer and 4x multisampling for GLES 2.0, or the
 * same without multisampling where the device has none.
 */
public class Config3D888MSAA implements GLSurfaceView.EGLConfigChooser {
    /**
     * EGL10 has no constant for the ES 2.0 renderable bit, so the EGL value is declared here.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = choose(egl, display, new int[]{
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4, EGL10.EGL_NONE});
        if (config == null) {
            config = choose(egl, display, new int[]{
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE});
        }
        if (config == null) {
            throw new IllegalArgumentException("No RGB888 GLES 2.0 config");
        }
        return config;
    }

    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int[] attribs) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one slot is requested, so EGL's first-ranked match is taken. A failed call or zero
        // matches gives null, which lets chooseConfig fall back.
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
            return null;
        }
        return configs[0];
    }
}
