/*
 * Converts dp sizes to pixels, reads the screen width, and wraps view-tree layout callbacks in two
 * forms. The one-shot form (onNextLayout) unregisters itself before calling the listener, and the
 * persistent form (addLineCountListener) reports a text view's line count only when it changes.
 * The other layout, line-count and background methods each delegate to one of these or set the
 * background resource directly.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/** Pixel sizes and one-shot layout callbacks for views. */
public abstract class DimensionUtils {

    /** Told when a text view's line count changes after a layout. */
    public interface TextViewLinesListener {
        /**
         * Called with the new count, and first at the first layout after registration.
         */
        void onLineCountChanged(TextView textView, int lines);
    }

    public interface TextScaleListener extends TextViewLinesListener {
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension scales dp by the display density, and the result is rounded to the
        // nearest pixel: 16 dp at density 2.0 gives 32, and 1.5 dp at density 1.5 gives 2.25,
        // which rounds to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Calls the listener once, at the next layout of the view. */
    public static void onNextLayout(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The observer is fetched again rather than captured, because a view's
                // ViewTreeObserver can be replaced. Removing it before the call means a layout
                // that the listener itself causes does not call it a second time.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onGlobalLayout();
            }
        });
    }

    public static void addOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        onNextLayout(view, listener);
    }

    public static void runOnLayout(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        onNextLayout(view, listener);
    }

    /** Runs the task now when the view is laid out, else after its next layout. */
    public static void runWhenLaidOut(View view, final Runnable task) {
        // When the view is already laid out, the task runs synchronously on the calling thread.
        if (view.isLaidOut())
            task.run();
        else
            onNextLayout(view, task::run);
    }

    public static void whenLaidOut(View view, Runnable task) {
        runWhenLaidOut(view, task);
    }

    public static void runAfterLayout(View view, Runnable task) {
        // Unlike runWhenLaidOut, this always waits for a layout pass, so the task runs only if the
        // view lays out again.
        onNextLayout(view, task::run);
    }

    /** Reports the line count after every layout in which it changed. */
    public static void addLineCountListener(final TextView textView, final TextViewLinesListener listener) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // No real line count is -1, so the first layout always reports, even a count of 0.
            int lines = -1;

            @Override
            public void onGlobalLayout() {
                int count = textView.getLineCount();
                // The listener stays registered, so this check runs on every layout of the view.
                if (count != lines) {
                    lines = count;
                    listener.onLineCountChanged(textView, count);
                }
            }
        });
    }

    /**
     * TextScaleListener declares nothing of its own, so this behaves exactly like
     * addLineCountListener.
     */
    public static void setTextScaleListener(TextView textView, TextScaleListener listener) {
        addLineCountListener(textView, listener);
    }

    /**
     * This and the next two setters all just set the background resource.
     */
    public static void setSelectorBackground(View view, int drawableRes) {
        view.setBackgroundResource(drawableRes);
    }

    public static void setBackgroundSelector(View view, int drawableRes) {
        view.setBackgroundResource(drawableRes);
    }

    public static void setListSelector(View view, int drawableRes) {
        view.setBackgroundResource(drawableRes);
    }
}
