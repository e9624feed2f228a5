/*
 * Feeds every touch event to a GestureDetector whose listener sorts the motion and calls one of
 * four hooks that subclasses override. Flings choose a left or right swipe. Scrolls choose one of
 * the bar hooks, which fire on every scroll step, so one drag can call them many times.
 */
package app.database;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings into left and right swipes and vertical scrolls into hiding (reading on)
 * or showing a bar. Every callback does nothing unless overridden. onTouch returns true only for a
 * swipe, so clicks, long presses and scrolling still reach the view.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Both thresholds are in pixels and pixels per second. A fling must move more than 100 px
     * across, more across than down, at over 100 px/s: dx -150, dy 40 and vx -900 give
     * onSwipeLeft.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the starting event no direction can be measured, so the fling is
                // ignored.
                if (e1 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A positive distance means the finger moved up, so the content moves on.
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    if (distanceY > 0) {
                        onHideBar();
                    } else if (distanceY < 0) {
                        onShowBar();
                    }
                }
                // Returning false makes onTouch return false as well, so the view underneath still
                // scrolls.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!gestureDetector.onTouchEvent(event)) {
            return false;
        }
        // The view gets a cancel in place of the release, so a swipe does not also click or
        // long-press the item under it.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        v.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onShowBar() {
    }

    public void onHideBar() {
    }
}
