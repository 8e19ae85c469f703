/*
 * Draws one board cell as a Drawable, picking one of a set of preloaded images from the state of
 * the Model.Cell it holds. The constructor loads every image once, and setCell chooses the cell.
 * setPixelFlag switches the flag, wrong-flag and mine images to pixel variants. draw resolves the
 * image again on each call and fits it to this drawable's bounds, drawing nothing while no cell is
 * set.
 */
package minesweeper.Button.Mines.structure;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class CellDrawable extends Drawable {

    /**
     * Empty has ordinal 0, so N1 to N9 have ordinals 1 to 9 and a mine count can index the values
     * array directly.
     */
    public enum Images {Empty, N1, N2, N3, N4, N5, N6, N7, N8, N9, GMine, RMine, HintMine,Button, Flag, WRFlag,
        EmptyHighlight,DemoMine}

    /**
     * Cached Images.values(), indexed by the mines-around count in draw.
     */
    private final Images[] rectImagesInt = Images.values();

    private Drawable rectButton;
    private Drawable rectFlagGreen;
    private Drawable rectEmpty;
    private Drawable rectHintMine;

    private Drawable rectFlag;
    private Drawable rectWRFlag;
    private Drawable rectGMine;
    private Drawable rectRMine;

    /**
     * Pixel-style images returned instead of the four above while pixelFlag is true.
     */
    private Drawable rectFlagPX;
    private Drawable rectWRFlagPX;
    private Drawable rectGMinePX;
    private Drawable rectRMinePX;

    private boolean pixelFlag = false;

    /**
     * rectN[k] holds the image for k+1 neighbouring mines, so it has nine entries.
     */
    private Drawable [] rectN;

    /**
     * Cell being rendered; null until setCell is called, and draw does nothing while it is null.
     */
    private Model.Cell cell;

    /**
     * Every image is loaded here from the context's resources with no theme, so draw only selects
     * among them.
     */
    public CellDrawable(Context context) {

        final Resources res = context.getResources();

        rectButton = ResourcesCompat.getDrawable(res,R.drawable.button,null);
        rectFlagGreen = ResourcesCompat.getDrawable(res,R.drawable.flag_green,null);
        rectEmpty = ResourcesCompat.getDrawable(res,R.drawable.empty,null);
        rectHintMine = ResourcesCompat.getDrawable(res,R.drawable.hintmine,null);
        rectFlag = ResourcesCompat.getDrawable(res,R.drawable.flag,null);
        rectWRFlag = ResourcesCompat.getDrawable(res,R.drawable.wrflag,null);
        rectGMine = ResourcesCompat.getDrawable(res,R.drawable.gmine,null);
        rectRMine = ResourcesCompat.getDrawable(res,R.drawable.rmine,null);

        rectFlagPX = ResourcesCompat.getDrawable(res,R.drawable.flag_pixel,null);
        rectWRFlagPX = ResourcesCompat.getDrawable(res,R.drawable.wrflag_pixel,null);
        rectGMinePX = ResourcesCompat.getDrawable(res,R.drawable.gmine_pixel,null);
        rectRMinePX = ResourcesCompat.getDrawable(res,R.drawable.rmine_pixel,null);

        rectN = new Drawable[9];
        rectN[0] = ResourcesCompat.getDrawable(res,R.drawable.n1,null);
        rectN[1] = ResourcesCompat.getDrawable(res,R.drawable.n2,null);
        rectN[2] = ResourcesCompat.getDrawable(res,R.drawable.n3,null);
        rectN[3] = ResourcesCompat.getDrawable(res,R.drawable.n4,null);
        rectN[4] = ResourcesCompat.getDrawable(res,R.drawable.n5,null);
        rectN[5] = ResourcesCompat.getDrawable(res,R.drawable.n6,null);
        rectN[6] = ResourcesCompat.getDrawable(res,R.drawable.n7,null);
        rectN[7] = ResourcesCompat.getDrawable(res,R.drawable.n8,null);
        rectN[8] = ResourcesCompat.getDrawable(res,R.drawable.n9,null);

    }

    @Override
    public void draw(Canvas canvas) {

        if (cell == null) return;

        Drawable imageToDraw;

        // States are tested in priority order: highlight, wrong flag, flag, hint mine, opened,
        // else the closed button; a flagged cell that is also a hint mine therefore shows its
        // flag.
        if (cell.isEmptyHighlight())
            imageToDraw = rectEmpty;
        else if (cell.isWrongFlag())
            imageToDraw = getRectWRFlag();
        else if (cell.isFlagged()) {
            // The green flag has no pixel variant and is drawn the same whatever pixelFlag is.
            if (cell.isGreenFlag()) {
                imageToDraw = rectFlagGreen;
            } else
                imageToDraw = getRectFlag();
        } else if (cell.isHintMine())
            imageToDraw = rectHintMine;
        else if (cell.isOpened())
            if (cell.isMine()) {
                // An opened mine uses the RMine image when isRMine is true, otherwise the GMine
                // image.
                if (!cell.isRMine())
                    imageToDraw = getRectGMine();
                else
                    imageToDraw = getRectRMine();
            } else {
                // Zero neighbours shows the empty image; a count of 3 maps to Images.N3 (ordinal
                // 3), for which getGraphicsDrawable returns rectN[2].
                if (cell.getMinesAround() == 0)
                    imageToDraw = rectEmpty;
                else
                    imageToDraw = getGraphicsDrawable(rectImagesInt[cell.getMinesAround()]);
            }
        else
            imageToDraw = rectButton;


        // A null image is skipped; bounds are copied on every draw so the chosen image fills the
        // area assigned to this drawable.
        if ( imageToDraw != null) {
            imageToDraw.setBounds(getBounds());
            imageToDraw.draw(canvas);
        }
    }

    /**
     * Maps an Images value to its loaded drawable; DemoMine reuses the GMine image, and both empty
     * variants and any value without a case get rectEmpty.
     */
    private Drawable getGraphicsDrawable(Images i) {
        switch (i) {
            case N1: case N2: case N3: case N4: case N5: case N6: case N7: case N8: case N9:
                return rectN[i.ordinal() - 1];
            case GMine: case DemoMine:
                return getRectGMine();
            case RMine:
                return getRectRMine();
            case HintMine:
                return rectHintMine;
            case Button:
                return rectButton;
            case Flag:
                return getRectFlag();
            case WRFlag:
                return getRectWRFlag();
            case Empty: case EmptyHighlight:
            default:
                return rectEmpty;
        }
    }


    /**
     * Alpha and colour filter requests are ignored, so images draw as they were loaded.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    /**
     * The image drawn changes with the cell, so the opacity reported is PixelFormat.UNKNOWN.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Each of these four helpers returns the pixel variant while pixelFlag is set, otherwise the
     * standard image.
     */
    private Drawable getRectFlag() {
        return pixelFlag ? rectFlagPX : rectFlag;
    }

    private Drawable getRectWRFlag() {
        return pixelFlag ? rectWRFlagPX : rectWRFlag;
    }

    private Drawable getRectGMine() {
        return pixelFlag ? rectGMinePX : rectGMine;
    }

    private Drawable getRectRMine() {
        return pixelFlag ? rectRMinePX : rectRMine;
    }

    public void setCell(Model.Cell _cell) {

        cell = _cell;
    }

    /**
     * Takes effect on the next draw, since images are chosen at draw time.
     */
    public void setPixelFlag(boolean _pixelFlag) { pixelFlag = _pixelFlag; }
}
