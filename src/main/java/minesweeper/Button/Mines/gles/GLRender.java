/*
 * The constructor hands the application context to G so Shader and the texture loader can read
 * assets. onSurfaceCreated rebuilds the texture, shader and particle store for each new GL
 * context, and onSurfaceChanged records the aspect and a size scale. onDrawFrame spawns a burst of
 * 160 particles whenever the scheduled time on G's clock has passed, then draws all particles.
 */
package minesweeper.Button.Mines.gles;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The win screen's celebration: bursts of glowing particles that fly out, fall and fade, one
 * burst every second or so, drawn additively over a dark background.
 */
public class GLRender implements GLSurfaceView.Renderer {
    private static final int PARTICLES = 2048;
    private static final int BURST_SIZE = 160;

    private final Random random = new Random();
    private Particles particles;
    private float aspect = 1f;
    private float pointScale = 1f;
    private float nextBurst;

    public GLRender(Context context) {
        G.context = context.getApplicationContext();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new EGL context has no textures or buffers yet, so the loader starts empty too.
        TextureLoader textureLoader = new TextureLoader();
        Texture texture = textureLoader.Load("textures/particle.png", true, true, true);
        Shader shader = new Shader("shaders/particle.vsh", "shaders/particle.fsh");
        particles = new Particles(texture, shader, PARTICLES);
        // Setting the schedule to now makes the first frame fire a burst at once.
        nextBurst = G.getSecTime();

        glClearColor(0.05f, 0.05f, 0.15f, 1f);
        glDisable(GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glViewport(0, 0, width, height);
        aspect = (float) width / height;
        // Sizes are tuned for a 480-pixel short side: a 1080x1920 surface gives 1080 / 480 = 2.25,
        // so a 16 to 32 px particle becomes 36 to 72 px.
        pointScale = Math.min(width, height) / 480f;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float now = G.getSecTime();
        if (now >= nextBurst) {
            burst(now);
            // The next burst comes 0.6 to 1.4 seconds later.
            nextBurst = now + 0.6f + random.nextFloat() * 0.8f;
        }

        glClear(GL_COLOR_BUFFER_BIT);
        glEnable(GL_BLEND);
        // With additive blending each particle adds its alpha-weighted colour, so overlaps
        // brighten and no draw order is needed.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        particles.Draw();
    }

    private void burst(float now) {
        float x = -0.7f + random.nextFloat() * 1.4f;
        float y = -0.1f + random.nextFloat() * 0.8f;
        float[] color = randomColor();
        // The end colour keeps red, halves green and blue and has alpha 0, so particles redden as
        // they fade out.
        float[] colorEnd = {color[0], color[1] * 0.5f, color[2] * 0.5f, 0f};

        PSprite[] sprites = new PSprite[BURST_SIZE];
        for (int i = 0; i < BURST_SIZE; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            float speed = 0.2f + random.nextFloat() * 0.6f;
            // Clip space is stretched to the screen, so x speeds are scaled to keep bursts round.
            float vx = (float) Math.cos(angle) * speed / aspect;
            float vy = (float) Math.sin(angle) * speed;
            float size = (16f + random.nextFloat() * 16f) * pointScale;
            sprites[i] = new PSprite(x, y, vx, vy, size, size * 0.3f,
                    color, colorEnd, now, 1.2f + random.nextFloat() * 0.8f);
        }
        particles.NewSprite(sprites);
    }

    private float[] randomColor() {
        float[][] palette = {
                {1f, 0.85f, 0.2f, 1f}, {1f, 0.35f, 0.3f, 1f}, {0.35f, 0.8f, 1f, 1f},
                {0.5f, 1f, 0.4f, 1f}, {1f, 0.45f, 0.95f, 1f}};
        return palette[random.nextInt(palette.length)];
    }
}
