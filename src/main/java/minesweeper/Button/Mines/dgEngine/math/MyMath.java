package minesweeper.Button.Mines.dgEngine.math;

public class MyMath {

    /**
     * Splits an ARGB_8888 colour into red, green, blue, alpha, each 0..1.
     */
    public static void argb8888ToFloats(float[] out, int argb) {
        out[0] = ((argb >> 16) & 0xff) / 255f;
        out[1] = ((argb >> 8) & 0xff) / 255f;
        out[2] = (argb & 0xff) / 255f;
        out[3] = ((argb >>> 24) & 0xff) / 255f;
    }
}
