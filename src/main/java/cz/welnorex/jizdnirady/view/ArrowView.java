/*
 * Draws a horizontal arrow along the vertical middle of the view with a 2-pixel stroke. The head
 * is at the right edge, with an optional second head at the left edge. init reads the color and
 * the double-headed flag from XML attributes and takes the head length from the padding_small
 * dimension. onDraw rebuilds one reused Path on each pass.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cz.welnorex.jizdnirady.R;

import registration.IdzkStyleables;

public class ArrowView extends View {

    public Paint paint = new Paint();
    public Path path;
    /**
     * Every constructor calls init, which always replaces this 30 with the padding_small dimension
     * in pixels.
     */
    public int padding = 30;
    public boolean doubleHeaded = false;

    public ArrowView(Context context) {
        super(context);
        init(context, null);
    }

    public ArrowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context c, AttributeSet attrs) {
        padding = c.getResources().getDimensionPixelSize(R.dimen.padding_small);
        path = new Path();
        paint.setStyle(Paint.Style.STROKE);

        // A width of 2 is in raw pixels and is not scaled by screen density.
        paint.setStrokeWidth(2);

        int color = Color.BLACK;
        if(attrs != null) {
            // Indexes 0 and 1 are positions in the IdzkStyleables.ArrowView array, read as color
            // and doubleHeaded, so their order must match that array.
            TypedArray typedArray = c.obtainStyledAttributes(attrs, IdzkStyleables.ArrowView);
            color = typedArray.getColor(0, Color.BLACK);
            doubleHeaded = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }

        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        int right = getWidth();

        // rewind drops the previous frame's segments, so segments do not pile up across draws.
        path.rewind();
        path.moveTo(0, centerY);
        if(doubleHeaded) {
            // Each barb runs padding pixels horizontally and half of centerY vertically. With
            // height 40 (centerY 20) and padding 12, the right barbs end at (right-12, 30) and
            // (right-12, 10).
            path.lineTo(padding, centerY + centerY / 2);
            path.moveTo(0, centerY);
            path.lineTo(padding, centerY - centerY / 2);
            // Returns to the left tip so the shaft starts there rather than at the end of a barb.
            path.moveTo(0, centerY);
        }
        path.lineTo(right, centerY);
        path.lineTo(right - padding, centerY + centerY / 2);
        // Jumps back to the right tip so the second barb starts from the point of the arrow.
        path.moveTo(right, centerY);
        path.lineTo(right - padding, centerY - centerY / 2);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
