/*
 * Draws a vertical column of filled dots with a fixed step, centered horizontally in the padded
 * area. The dot radius is 1.2 dp and the gap between dots is 3 dp, both converted to pixels once.
 * bottomOverdraw adds to the height used for the dot count and positions, so dots can continue
 * past the bottom edge. setBottomOverdraw redraws only when the value changes.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cz.welnorex.jizdnirady.R;

import app.util.DimensionUtils;

public class DotLineView extends View {
    public final Paint paint = new Paint();
    public final int dotRadius;
    public final int dotSpacing;

    public int bottomOverdraw = 0;

    public DotLineView(Context context) {
        this(context, null);
    }

    public DotLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.dot_line));

        dotRadius = DimensionUtils.dpToPx(context, 1.2f);
        dotSpacing = DimensionUtils.dpToPx(context, 3f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight() + bottomOverdraw;

        final float cx = (width - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();

        // One spacing is added because the last dot needs no gap after it: n dots fit when
        // n*(2r+s) - s fits.
        final int spaceAvailable = (int)height - getPaddingTop() - getPaddingBottom() + dotSpacing;

        final int totalDotWidth = dotRadius * 2 + dotSpacing;

        // Integer division drops any partial step. With height 100, no padding, radius 3 and
        // spacing 8, the space is 108, the step is 14 and the count is 7.
        final int dotCount = spaceAvailable / totalDotWidth;

        final float totalDotHeight = (totalDotWidth * dotCount);
        final float whitespaceTotal = (height - getPaddingTop() - getPaddingBottom() - totalDotHeight);

        // Continuing that example, the total is 98 and the whitespace is 2, so the first center is
        // at 1 + 3 = 4 and the last at 4 + 6*14 = 88.
        float y = whitespaceTotal / 2 + getPaddingTop() + dotRadius;

        for (int i = 0; i < dotCount; ++i) {
            canvas.drawCircle(cx, y, dotRadius, paint);

            y += totalDotWidth;
        }
    }

    public void setBottomOverdraw(int bottomOverdraw) {
        // Repeated calls with the same value skip the redraw.
        if (this.bottomOverdraw != bottomOverdraw) {
            this.bottomOverdraw = bottomOverdraw;

            invalidate();
        }
    }
}
