/*
 * NestedScrollView inside a RecyclerView that decides for each gesture which of the two scrolls.
 * On touch down it asks the RecyclerView, found as its fourth ancestor, not to intercept. On a
 * move beyond touch slop, a clearly horizontal move hands the rest of the gesture to the
 * RecyclerView, and this view ignores its own touch events until the next down. Any other move
 * keeps the RecyclerView from intercepting and lets this view scroll, and it is checked again on
 * the next move. The start point and two flags carry this decision across one gesture and are
 * reset on down, up and cancel.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

public class DisallowInterceptNestedScrollView extends NestedScrollView {
    /**
     * Start point of the current gesture, recorded on touch down.
     */
    public float downX, downY;

    /**
     * Only ever set together with childConsumed, once a move is recognized as horizontal; until
     * then each move is checked again.
     */
    public boolean gestureDecided = false;
    /**
     * While true, onTouchEvent returns false, so this view does not scroll during a gesture handed
     * to the RecyclerView.
     */
    public boolean childConsumed = false;

    /**
     * Both thresholds are the scaled touch slop. minSlop decides whether there was any movement,
     * and slop is the extra margin a horizontal move needs.
     */
    public final int minSlop;
    public final int slop;

    /**
     * A move counts as horizontal only when its x distance is more than twice its y distance, plus
     * slop.
     */
    public float directionRatio = 2.0f;

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Always false, in both directions.
        return false;
    }

    public DisallowInterceptNestedScrollView(Context context) {
        this(context, null);
    }

    public DisallowInterceptNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisallowInterceptNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final ViewConfiguration vc = ViewConfiguration.get(context);

        minSlop = vc.getScaledTouchSlop();
        slop = minSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (childConsumed) {
            return false;
        }

        return super.onTouchEvent(e);
    }

    /**
     * Steps up three more levels from the given parent, so passing getParent() checks the fourth
     * ancestor. It returns null if the chain ends early or that ancestor is not a RecyclerView.
     */
    public final RecyclerView findRecyclerView(ViewParent parent) {
        for (int i = 0; i < 3; i++) {
            if (parent != null) {
                parent = parent.getParent();

                if (parent != null) {
                    Logger.logVerbose("DisallowInterceptNestedScrollView", "Current parent view type: " + parent.getClass().getName());
                }
            }
        }

        return (parent instanceof RecyclerView ? (RecyclerView)parent : null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();

        final RecyclerView scrollingParent = findRecyclerView(getParent());

        // Without the RecyclerView, plain NestedScrollView interception applies and no gesture
        // state is updated.
        if (scrollingParent == null) {
            Logger.logError("DisallowInterceptNestedScrollView", "scrollingParent == null");
            return super.onInterceptTouchEvent(e);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();

                gestureDecided = false;
                childConsumed = false;

                // Claims the gesture at once, so the list cannot take over the first moves before
                // the direction is known.
                scrollingParent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureDecided = false;
                childConsumed = false;
                scrollingParent.requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureDecided) {
                    // childConsumed is always true when gestureDecided is, so this returns false
                    // for the rest of a horizontal gesture.
                    return !childConsumed && super.onInterceptTouchEvent(e);
                }

                final float xDiff = Math.abs(e.getX() - downX);
                final float yDiff = Math.abs(e.getY() - downY);

                // With a slop of 8 px, a move of (5, 6) from the start stays undecided and is not
                // intercepted.
                if (xDiff < minSlop && yDiff < minSlop) {
                    return false;
                }

                // With a slop of 8 px, dx 30 and dy 10 is horizontal (30 > 20 and 10 > 8), while
                // dx 25 and dy 10 falls to the else branch because 5 is not above 8.
                if (xDiff > yDiff * directionRatio && (xDiff - yDiff * directionRatio) > slop) {
                    gestureDecided = true;
                    childConsumed = true;
                    //intercept the event from the inner ScrollView and transfer it to the outer

                    scrollingParent.requestDisallowInterceptTouchEvent(false);

                    // Clearing the disallow flag lets the RecyclerView intercept the following
                    // move events.
                    return false;
                } else {
                    childConsumed = false;

                    // Asserted again on each undecided move, so the RecyclerView stays blocked
                    // while the gesture looks vertical.
                    scrollingParent.requestDisallowInterceptTouchEvent(true);

                    return super.onInterceptTouchEvent(e);
                }
        }

        return super.onInterceptTouchEvent(e);
    };
}
