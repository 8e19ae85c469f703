package minesweeper.Button.Mines.dgEngine.math;

public class MyMatrix {

    /**
     * Scales x, y, z of the vector to length 1; other elements stay. A zero vector stays zero.
     */
    public static void normalize(float[] v) {
        float length = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (length > 0f) {
            v[0] /= length;
            v[1] /= length;
            v[2] /= length;
        }
    }
}
