package minesweeper.Button.Mines.CustomCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that reports horizontal flings to a swipe listener; the rows still get their touches.
 */
public class MyListView extends ListView {

    /**
     * Swipe callbacks with empty bodies; override the ones needed. A swipe left is a finger moving
     * from right to left.
     */
    public static class SimpleSwipeListener {
        public void onSwipeLeft() {
        }

        public void onSwipeRight() {
        }
    }

    private SimpleSwipeListener swipeListener;
    private final GestureDetector gestureDetector;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int minDistance = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        final int minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || swipeListener == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only a mostly horizontal fling counts as a swipe.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < minDistance
                        || Math.abs(velocityX) < minVelocity) return false;
                if (dx < 0) {
                    swipeListener.onSwipeLeft();
                } else {
                    swipeListener.onSwipeRight();
                }
                return true;
            }
        });
    }

    public void setOnSwipeListener(SimpleSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
