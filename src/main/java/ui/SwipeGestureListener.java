/*
 * Turns a completed fling into at most one swipe callback. Flings travelling more than 400 px on
 * either axis are ignored. Horizontal movement is then checked before vertical, and each direction
 * needs more than 100 px of travel and more than 100 of velocity.
 */
package ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public SwipeCallback listener;

    private static final int SWIPE_MAX_OFF_PATH = 400;
    private static final int SWIPE_MIN_DISTANCE = 100;

    public void setListener(SwipeCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(
            MotionEvent event1,
            MotionEvent event2,
            float velocityX,
            float velocityY
    ) {

        float deltaX = Math.abs(event1.getX() - event2.getX());
        float deltaY = Math.abs(event1.getY() - event2.getY());

        if (deltaX > SWIPE_MAX_OFF_PATH || deltaY > SWIPE_MAX_OFF_PATH) {
            return false;
        }

        // Horizontal wins whenever it qualifies: with deltaX 150, deltaY 200 and both velocities
        // at 500, the result is left or right.
        if (Math.abs(velocityX) > SWIPE_MIN_DISTANCE && deltaX > SWIPE_MIN_DISTANCE) {
            if (event1.getX() > event2.getX()) {
                if (this.listener != null) {
                    this.listener.onSwipeLeft();
                    return true;
                }
            } else {
                if (this.listener != null) {
                    this.listener.onSwipeRight();
                    return true;
                }
            }
        } else if (Math.abs(velocityY) > SWIPE_MIN_DISTANCE && deltaY > SWIPE_MIN_DISTANCE) {
            if (event1.getY() > event2.getY()) {
                if (this.listener != null) {
                    this.listener.onSwipeUp();
                    return true;
                }
            } else {
                if (this.listener != null) {
                    this.listener.onSwipeDown();
                    return true;
                }
            }
        }

        // Reached when no direction qualifies or no listener is set; the base
        // SimpleOnGestureListener returns false, so the fling is not consumed.
        return super.onFling(event1, event2, velocityX, velocityY);
    }

    public static abstract class SwipeCallback {
        public void onSwipeLeft() {
        }

        public void onSwipeRight() {
        }

        public abstract void onSwipeUp();

        public abstract void onSwipeDown();
    }
}
