package com.android.billingclient.api;

import android.view.View;
import android.widget.TextView;

/**
 * Small static view helpers for the screens.
 */
public class ViewHelpers {

    /** Runs the action once, after the view's next layout pass. */
    public static void afterNextLayout(View view, Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    /** Height of the text view when laid out at the given width. */
    public static int heightAtWidth(TextView textView, int width) {
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * The position of the vehicle with the given number (the seat screen's first chosen seat): the
     * first one equal by the first comparator, else by the second, else 0.
     */
    public static <T> int vehiclePosition(java.util.List<T> vehicles, java.util.Comparator<String> exact, java.util.Comparator<String> loose,
                            java.util.function.Function<Object, String> number, String vehicleNum, int placeNum) {
        for (java.util.Comparator<String> comparator : java.util.Arrays.asList(exact, loose)) {
            for (int i = 0; i < vehicles.size(); i++) {
                if (comparator.compare(number.apply(vehicles.get(i)), vehicleNum) == 0) {
                    return i;
                }
            }
        }
        return 0;
    }
}
