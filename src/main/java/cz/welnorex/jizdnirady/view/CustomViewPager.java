/*
 * ViewPager whose height can follow one chosen child. When measuredChild is set, onMeasure
 * measures that child at the pager's width with unbounded height. It then measures the pager at
 * exactly that height, raised to the suggested minimum if needed. With no child set, normal
 * ViewPager measuring applies. setMeasuredChild requests a new layout, so a changed child takes
 * effect on the next pass.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Horizontal ViewPager.
 */
public class CustomViewPager extends ViewPager {

    // ------------------------------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------------------------------

    public View measuredChild = null;

    // ------------------------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------------------------

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    // ------------------------------------------------------------------------------------------------
    // Setters / getters
    // ------------------------------------------------------------------------------------------------

    public void setMeasuredChild(View child) {
        // Passing null brings back default ViewPager measuring on the next layout.
        measuredChild = child;
        requestLayout();
    }

    // ------------------------------------------------------------------------------------------------
    // Measuring
    // ------------------------------------------------------------------------------------------------

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measuredChild == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // UNSPECIFIED lets the child report its full content height instead of being capped by the
        // pager's own height limit.
        int heightMeasureSpecChild = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measuredChild.measure(widthMeasureSpec, heightMeasureSpecChild);
        int height = measuredChild.getMeasuredHeight();
        if (height <= 0) height = 0;  // Ensure the height is non-negative.
        // If the child measures 300 px and the minimum is 48, the pager is exactly 300 px; if the
        // child measures 0, it is exactly 48.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(height, getSuggestedMinimumHeight()), MeasureSpec.EXACTLY));
    }
}
