package minesweeper.Button.Mines.gles;

/**
 * One particle as Particles stores it: start position 2, vector 2, size 2 (start, end in
 * pixels), start colour 4, end colour 4, lifetime 2 (birth time on G's clock, duration), all
 * seconds and clip-space units.
 */
public class PSprite {
    public float[] data = new float[16];

    public PSprite(float x, float y, float vx, float vy, float sizeStart, float sizeEnd,
                   float[] colorStart, float[] colorEnd, float birthTime, float duration) {
        data[0] = x;
        data[1] = y;
        data[2] = vx;
        data[3] = vy;
        data[4] = sizeStart;
        data[5] = sizeEnd;
        System.arraycopy(colorStart, 0, data, 6, 4);
        System.arraycopy(colorEnd, 0, data, 10, 4);
        data[14] = birthTime;
        data[15] = duration;
    }
}
