package minesweeper.Button.Mines.dgEngine.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Text drawn from a glyph atlas texture.
 */
public class Font2D {

    public static final int CELL = 32;
    public static final int COLUMNS = 16;
    public static final int FIRST_CHAR = 32;
    public static final int LAST_CHAR = 127;

    /**
     * White ASCII glyphs 32..127 on a transparent ground, CELL pixels square each, COLUMNS to a
     * row, in character order: character c sits in cell (c - FIRST_CHAR).
     */
    public static Bitmap generateFontAtlas() {
        Bitmap atlas = Bitmap.createBitmap(CELL * COLUMNS, CELL * 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(atlas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(CELL * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (CELL - metrics.ascent - metrics.descent) / 2f;
        char[] glyph = new char[1];
        for (int c = FIRST_CHAR; c < LAST_CHAR; c++) {
            int cell = c - FIRST_CHAR;
            glyph[0] = (char) c;
            canvas.drawText(glyph, 0, 1, (cell % COLUMNS) * CELL + CELL / 2f, (cell / COLUMNS) * CELL + baseline, paint);
        }
        return atlas;
    }
}
