/*
 * Custom view that draws the drop-number field and turns touches into game actions for the
 * activity. onDraw hands drawing to the field and keeps asking for redraws while a field animation
 * or the falling-block animation runs and no dialog is shown. A touch down becomes either an
 * action handled by the field or a column tap that also starts swipe tracking. A move past
 * swipeDelta becomes a swipe, and a lift becomes DropBlock, each sent through
 * activityDn.actionEvent. Drawing waits until setInitialized(true) and setFieldDn have been
 * called, and reset clears both.
 */
package minesweeper.Button.Mines.dropnumber;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;

public class ViewDn extends View {

    // момент дотрагивание экрана
    private float actionDownX;
    private float actionDownY;
    private DropNumberActivity activityDn;

    // минимальное смещение пальца для сваипа
    private float swipeDelta = 10;
    // старт сваипа
    private boolean swipeStart = false;
    // флаг что сваип уже производился
    private boolean swipeDone = false;

    private boolean initialized = false;
    private DrawableFieldDn fieldDn;

    public ViewDn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackground(MinesweeperPreferenceManager.getBackgroundDrawable(context));
    }


    @Override
    protected void onDraw(Canvas canvas) {

        final DrawableFieldDn field = fieldDn;
        if (!initialized || field == null)
            return;

        field.onDraw(canvas);

        // дальнейший код для рисования анимированного фона
        boolean isAnimationNeeded = field.isAnimation() || field.isMovingDownAnimation();

        // Calling invalidate from onDraw keeps the frame loop going; the loop stops while a dialog
        // is shown and starts again only when something else invalidates the view.
        isAnimationNeeded = isAnimationNeeded & !activityDn.isDialogShown();

        if (isAnimationNeeded) {
            invalidate();
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final DrawableFieldDn field = fieldDn;
        if (field == null)
            return true;

        // ждем окончания анимации
        if (field.isAnimation()) {
            swipeStart = false;
            swipeDone = false;
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        boolean reset = false;
        boolean handle = false;

        ActionsDn action = ActionsDn.None;


        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The field gets the first chance at the touch; only when it returns None does the
                // touch become a column tap, with the row index passed to actionYIndex.
                action = field.onTouchDownEvent(x, y);
                if (action == ActionsDn.None) {
                    actionDownX = x;
                    actionDownY = y;
                    swipeStart = true;
                    swipeDone = false;
                    DrawableFieldDn.TouchResult touchResult = field.getTouchColumn(x, y);
                    activityDn.actionYIndex(touchResult.getYIndex());
                    action = touchResult.getAction();
                    handle = true;
                } else {
                    swipeStart = false;
                    swipeDone = false;
                    handle = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (swipeStart) {
                    if (!swipeDone) {
                        float xDelta = actionDownX - x;
                        float yDelta = actionDownY - y;
                        float absXDelta = Math.abs(xDelta);
                        float absYDelta = Math.abs(yDelta);

                        // The larger axis decides the direction. For example, a down at (100,200)
                        // and a move to (85,204) give xDelta 15 and yDelta -4, so SwipeLeft. After
                        // a swipe the reference point moves to the finger, so each further 10 px
                        // yields another swipe; swipeDone is set only on lift.
                        if (absXDelta > absYDelta) {
                            if (absXDelta >= swipeDelta) {
                                handle = true;
                                if (xDelta > 0) {
                                    action = ActionsDn.SwipeLeft;
                                } else {
                                    action = ActionsDn.SwipeRight;
                                }
                            }
                        } else {
                            if (absYDelta >= swipeDelta) {
                                handle = true;
                                if (yDelta > 0) {
                                    action = ActionsDn.SwipeUp;
                                } else {
                                    action = ActionsDn.SwipeDown;
                                }
                            }
                        }

                        if (handle) {
                            actionDownX = x;
                            actionDownY = y;
                        }
                    }
                }
                break;

            // A lift always sends DropBlock, even after swipes or when the down was handled by the
            // field.
            case MotionEvent.ACTION_UP:
                reset = true;
                handle = true;
                action = ActionsDn.DropBlock;
                break;
            default:
                break;
        }
        // A move that stays under the threshold leaves handle false, so nothing is sent; returning
        // true keeps the view receiving the rest of the gesture.
        if (handle) {
            if (reset) {
                swipeStart = false;
                swipeDone = true;
            }
            activityDn.actionEvent(action);
        }
        return true;
    }

    public void reset() {
        initialized = false;
        fieldDn = null;
        activityDn = null;
    }


    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public DrawableFieldDn getFieldDn() {
        return fieldDn;
    }

    public void setFieldDn(DrawableFieldDn fieldDn) {
        this.fieldDn = fieldDn;
    }


    public void setSwipeDelta(float swipeDelta) {
        this.swipeDelta = swipeDelta;
    }

    public void setActivityDn(DropNumberActivity activityDn) {
        this.activityDn = activityDn;
    }
}
