/*
 * Static helpers for grids and angles: quarter-turn rotation of int or MyExtButton matrices,
 * choosing a turn direction from two angles, and clamping a double.
 */
package minesweeper.Button.Mines;

public class ExtFunction {

    // Поворот массива
    public static int[][] ArrayTranspose(int[][] array, int dir) {
        // Returns a new cols-by-rows matrix: dir > 0 turns it a quarter counterclockwise, anything
        // else clockwise. Example: rows [a b c], [d e f] become [c f], [b e], [a d]
        // counterclockwise. The input needs at least one row.
        ArrayLog(array);
        int[][] transp = new int[array[0].length][array.length];
        for (int y = 0; y < array.length; y++) {
            for (int x = 0; x < array[0].length; x++) {
                if (dir > 0)
                    transp[array[0].length - x - 1][y] = array[y][x]; // counterclockwise
                else
                    transp[x][array.length - y - 1] = array[y][x]; // clockwise
            }
        }
        ArrayLog(transp);
        return transp;
    }

    // Поворот массива
    public static MyExtButton[][] ArrayTranspose(MyExtButton[][] array, int dir) {
        // Uses the same quarter-turn mapping for button grids; only references move, so the button
        // objects are shared with the input.
        MyExtButton[][] transp = new MyExtButton[array[0].length][array.length];
        for (int y = 0; y < array.length; y++) {
            for (int x = 0; x < array[0].length; x++) {
                if (dir > 0)
                    transp[array[0].length - x - 1][y] = array[y][x]; // counterclockwise
                else
                    transp[x][array.length - y - 1] = array[y][x]; // clockwise
            }
        }
        return transp;
    }

    // Builds each row as a string; nothing is output
    public static void ArrayLog(int[][] array) {
        for (int y = 0; y < array.length; y++) {
            String line = "";
            for (int x = 0; x < array[0].length; x++) {
                line = line + Integer.toString(array[y][x]);
            }
        }
    }

    public static double clamp(double min, double max, double value) {
        // Arguments come as min, max, value. For example, clamp(0, 1, 1.5) gives 1, and a NaN
        // value passes through because both comparisons are false.
        return (value < min) ? min : ((value > max) ? max : value);
    }

    public static int getRotateDirection(int currentAngle, int targetAngle) {
        // -90 and 270 give 1, and 90 and -270 give -1. 0, 180 and any other difference give 0.
        // Example: current 0 with target 90 is -90, so the result is 1.
        switch (currentAngle - targetAngle) {
            case -270:
                return -1;
            case -90:
                return 1;
            case 90:
                return -1;
            case 270:
                return 1;
            default:
                return 0;
        }
    }
}
