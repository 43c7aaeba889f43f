package cz.welnorex.jizdnirady.activity;

import android.graphics.Rect;
import android.view.View;

/**
 * Scrolls a form so that the focused field stays visible after its padding changed (posted once the
 * new layout is done). PassengersActivity: kind 1, target = the focused view.
 */
public class FocusScrollRunnable implements Runnable {
    private final Object owner;
    private final Object target;
    private final int kind;

    public FocusScrollRunnable(Object owner, Object target, int kind) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (owner instanceof PassengersActivity) {
            PassengersActivity activity = (PassengersActivity) owner;
            View focused = (View) target;
            Rect rect = new Rect();
            focused.getDrawingRect(rect);
            activity.scrollView.offsetDescendantRectToMyCoords(focused, rect);
            activity.scrollView.requestChildRectangleOnScreen(focused, rect, false);
        }
    }
}
