/*
 * A vertical scroll view that intercepts touch events only when its parent would and a gesture
 * detector judges the drag to be mostly vertical, leaving horizontal drags to its children.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cz.welnorex.jizdnirady.lib.view.CustomScrollView;

public class OrderingScrollView extends CustomScrollView {
    public GestureDetector gestureDetector;

    public OrderingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector is built once and is fed only the events that the parent already wants to
        // intercept.
        gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down event is never intercepted because SimpleOnGestureListener.onDown returns false,
        // so interception starts on move events.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    public class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
        // Intercept only when the scroll is clearly more vertical than horizontal
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With distanceY 10, an X distance of 14 intercepts, since 15 is greater than 14,
            // while an X distance of 16 does not.
            return Math.abs(distanceY) * 1.5f > Math.abs(distanceX);
        }
    }
}
