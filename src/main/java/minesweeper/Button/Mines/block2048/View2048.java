/*
 * Draws a 2048 field on a custom view and turns touches into game actions sent to the activity.
 * Drawing and touch handling both go through the DrawableField2048 held in field2048. Nothing is
 * drawn until setField2048 and setInitialized(true) have been called, and setActivity2048 must be
 * set before any touch yields an action. While the field reports an animation, the view keeps
 * invalidating itself and drops touches. Each touch is first offered to the field; if the field
 * returns no action, the gesture becomes a swipe, reported at most once per finger-down.
 */
package minesweeper.Button.Mines.block2048;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;

public class View2048 extends View{

    private DrawableField2048 field2048;
    private Block2048Activity activity2048;

    // state
    private float actionDownX;
    /**
     * Where the finger went down; swipe direction is measured from this point, not from the
     * previous move event.
     */
    private float actionDownY;

    // configuration
    private float swipeDelta = 10f;

    /**
     * swipeStart marks a gesture that may still become a swipe; swipeDone stops the same gesture
     * from firing a second swipe.
     */
    private boolean swipeStart = false;
    private boolean swipeDone = false;
    private boolean initialized = false;

    public View2048(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackground(MinesweeperPreferenceManager.getBackgroundDrawable(context));
    }

    @Override protected void onDraw(Canvas canvas) {
        DrawableField2048 _field2048 = this.field2048;
        if(!this.initialized || _field2048 == null){
            return;
        }

        // The flag is read before drawing, so a frame in which the animation ends still asks for
        // one more redraw.
        boolean animation = _field2048.isAnimation();
        _field2048.onDraw(canvas);
        if(_field2048.isAnimation() || animation){
            invalidate();
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        DrawableField2048 _field2048 = this.field2048;
        if(_field2048 == null){
            return true;
        }else if(_field2048.isAnimation()){
            this.swipeStart = false;
            this.swipeDone = false;
            return true;
        }

        final float x = event.getX();
        final float y = event.getY();
        Actions2048 action = Actions2048.None;

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN : {
                action = _field2048.onTouchDownEvent(x, y);
                if(action == Actions2048.None){
                    this.actionDownX = x;
                    this.actionDownY = y;
                    this.swipeStart = true;
                    this.swipeDone = false;
                }else{
                    this.swipeStart = false;
                    this.swipeDone = false;
                    activity2048.actionEvent(action);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE : {
                if(this.swipeStart && !this.swipeDone){
                    // Deltas are start minus current, so a positive dx means the finger moved
                    // left: down at x=100, now at x=85 with y unchanged gives dx=15, and 15 >= 10
                    // yields SwipeLeft.
                    float dx = this.actionDownX - x;
                    float dy = this.actionDownY - y;
                    float absDx = Math.abs(dx);
                    float absDy = Math.abs(dy);
                    if(absDx > absDy ){
                        if(absDx >= this.swipeDelta){
                            if( dx > 0){
                                action = Actions2048.SwipeLeft;
                            }else {
                                action = Actions2048.SwipeRight;
                            }
                            this.swipeDone = true;
                            activity2048.actionEvent(action);
                        }
                    }else{
                        // Equal horizontal and vertical travel lands in this branch and is judged
                        // as vertical.
                        if( absDy >= this.swipeDelta){
                            if( dy > 0){
                                action = Actions2048.SwipeUp;
                            }else {
                                action = Actions2048.SwipeDown;
                            }
                            this.swipeDone = true;
                            activity2048.actionEvent(action);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.swipeStart = false;
                this.swipeDone = false;
                break;
            }
        }
        // Always consuming the event keeps the move and up events of the gesture coming to this
        // view.
        return true;
    }

    // access

    public void reset(){
        // After reset the view draws nothing and ignores touches until a new field is set and
        // marked initialized again.
        this.initialized = false;
        this.field2048 = null;
        this.activity2048 = null;
    }

    public void setInitialized(boolean initialized){ this.initialized = initialized; }
    public boolean isInitialized() { return this.initialized; }

    public DrawableField2048 getField2048() { return this.field2048; }
    public void setField2048(DrawableField2048 field2048) { this.field2048 = field2048; }

    public void setSwipeDelta(float swipeDelta) { this.swipeDelta = swipeDelta; }

    public void setActivity2048(Block2048Activity activity2048) { this.activity2048 = activity2048; }
}
