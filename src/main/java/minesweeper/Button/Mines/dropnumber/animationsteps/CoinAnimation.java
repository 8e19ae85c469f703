/*
 * Draws a coin that pops at a start point and then flies to a finish point while shrinking,
 * advancing one frame per onDraw call. Stage 1 grows the coin from sizeOne toward sizeTwo around
 * the start point. Stage 2 moves it toward the finish while shrinking it toward sizeThree, and
 * stage 3 draws nothing and leaves animationDone set. The sizes and points must be set before
 * start, which derives the growth rates and registers the animation with the field; stepDone
 * removes it and starts the box coin animation.
 */
package minesweeper.Button.Mines.dropnumber.animationsteps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import minesweeper.Button.Mines.dropnumber.DropNumberActivity;

public class CoinAnimation extends  AnimationStep {

    private boolean animationDone;
    private Drawable coinImage;
    private final Rect coinRect = new Rect();
    private final PointF coinXY = new PointF();
    private final Point start = new Point();
    private final Point finish = new Point();
    private int animationStage;
    private int sizeOne;
    private int sizeTwo;
    private int sizeThree;
    private float toSizeTwoDelta;
    private float toSizeThreeDelta;
    private int currentSize;
    private float speed = 10f;
    private float distance;
    private float directionX;
    private float directionY;
    private float elapsed = 0.01f;
    private long oldTime;
    private long newTime;
    private float deltaTime;

    public void onDraw(Canvas canvas) {
        if (coinImage == null) {
            return;
        }
        int currentRadius = currentSize / 2;

        newTime = System.currentTimeMillis();
        // Elapsed milliseconds are scaled so a frame of about 18 ms or longer counts as one full
        // step; oldTime starts at 0, so the first frame is capped to 1.
        deltaTime = (newTime - oldTime) * 0.055f;
        if (deltaTime > 1) {
            deltaTime = 1;
        }
        oldTime = newTime;

        if (animationStage == 1) {
            coinRect.left = start.x - currentRadius;
            coinRect.right = coinRect.left + currentSize;
            coinRect.top = start.y - currentRadius;
            coinRect.bottom = coinRect.top + currentSize;
            coinImage.setBounds(coinRect);
            coinImage.draw(canvas);
            // currentSize is an int, so the sum is truncated back to a whole number of pixels.
            currentSize += (toSizeTwoDelta * deltaTime);
            if (currentSize >= sizeTwo) {
                // Unit direction from start to finish; with the sizes MergeBlocks uses, the finish
                // is two coin widths straight below the start, giving direction (0, 1).
                distance = (float) Math.sqrt(Math.pow(finish.x - start.x, 2) + Math.pow(finish.y - start.y, 2));
                directionX = (finish.x - start.x) / distance;
                directionY = (finish.y - start.y) / distance;
                coinXY.x = start.x;
                coinXY.y = start.y;
                animationStage = 2;
            }
        } else if (animationStage == 2) {
            coinXY.x += directionX * speed * deltaTime;
            coinXY.y += directionY * speed * deltaTime;
            // Once the coin has shrunk to sizeThree or below, it snaps to the finish even if it
            // has not covered the full distance.
            if (currentSize > sizeThree) {
                double currentDistance = Math.sqrt(Math.pow(coinXY.x - start.x, 2) + Math.pow(coinXY.y - start.y, 2));
                if (currentDistance >= distance) {
                    coinXY.x = finish.x;
                    coinXY.y = finish.y;
                    setAnimationDone(true);
                    animationStage = 3;
                }
            } else {
                coinXY.x = finish.x;
                coinXY.y = finish.y;
                setAnimationDone(true);
                animationStage = 3;
            }
            coinRect.left = (int) (coinXY.x - currentRadius);
            coinRect.right = coinRect.left + currentSize;
            coinRect.top = (int) (coinXY.y - currentRadius);
            coinRect.bottom = coinRect.top + currentSize;
            coinImage.setBounds(coinRect);
            coinImage.draw(canvas);
            currentSize += (toSizeThreeDelta * deltaTime);
        }
    }

    @Override
    public void start(DropNumberActivity activity) {

        currentSize = sizeOne;
        // Integer division: a 40 px coin moves 5 px per full step, and any coin under 8 px still
        // moves 1.
        speed = currentSize / 8;
        if (speed < 1) {
            speed = 1;
        }

        // Integer division again: sizes 40, 120 and 8 give +8 per full step (10 steps to grow) and
        // (8 - 120) / 20 = -5 per step while flying.
        toSizeTwoDelta = (sizeTwo - sizeOne) / 10;
        toSizeThreeDelta = (sizeThree - sizeTwo) / 20;

        animationStage = 1;
        activity.getFieldDn().addCoinAnimation(this);
    }

    @Override
    public void stepDone(DropNumberActivity activity) {
        activity.getFieldDn().removeCoinAnimation(this);
        activity.startBoxCoinAnimation();
    }

    public boolean isAnimationDone() {
        return animationDone;
    }

    public void setAnimationDone(boolean animationDone) {
        this.animationDone = animationDone;
    }

    public Drawable getCoinImage() {
        return coinImage;
    }

    public void setCoinImage(Drawable coinImage) {
        this.coinImage = coinImage;
    }

    public void setStart(int x, int y) {
        start.set(x, y);
    }

    public void setFinish(int x, int y) {
        finish.set(x, y);
    }

    public void setSizeOne(int sizeOne) {
        this.sizeOne = sizeOne;
    }

    public void setSizeTwo(int sizeTwo) {
        this.sizeTwo = sizeTwo;
    }

    public void setSizeThree(int sizeThree) {
        this.sizeThree = sizeThree;
    }
}
