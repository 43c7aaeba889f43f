package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;

/**
 * A ViewFlipper that draws a vertical column of rectangles, one per child, and highlights the
 * displayed child.
 */
public class ViewFlipperIndicator extends ViewFlipper {

    public int visualizationSize;
    public int rectangleSize;
    public int rectanglePadding;
    public Paint currentPaint;
    public Paint normalPaint;

    public ViewFlipperIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        currentPaint = new Paint();
        currentPaint.setColor(ContextCompat.getColor(context, R.color.duk_green));
        normalPaint = new Paint();
        normalPaint.setColor(ContextCompat.getColor(context, R.color.flipper_indicator_inactive));
        rectangleSize = (int) getResources().getDimension(R.dimen.page_indicator_default_rectangle_size);
        rectanglePadding = (int) getResources().getDimension(R.dimen.page_indicator_default_rectangle_padding);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Without display metrics, the fixed dimension is used instead of the screen fraction.
        if (displayMetrics != null) {
            //a third of the screen height
            visualizationSize = (int) (0.33 * displayMetrics.heightPixels);
        } else {
            visualizationSize = context.getResources().getDimensionPixelSize(R.dimen.active_ticket_visualization_size);
        }
    }

    /***
     * Gets the total length of the pagination indicator
     * @param rectangleCount the total amount of rectangle to be drawn
     * @return the total length of the pagination indicator
     */
    public final float widthOf(int rectangleCount) {
        // rectangleSize is a half-extent, so each rectangle is 2*rectangleSize long. With size 4,
        // padding 6 and 3 rectangles: 6*2 + 8*3 = 36. A count of 0 gives -padding.
        return (rectanglePadding * (rectangleCount - 1)) + (rectangleSize * 2 * rectangleCount);
    }

    /***
     * Rectangle vertical position calculation
     * @param i rectangle to be drawn position
     * @return vertical position of a rectangle based on a current index
     */
    public final float rectangleY(int i) {
        int rectangleCount = getChildCount();
        // Centre of rectangle i, with the column centred vertically. Height 100, total 36, size 4:
        // 50 - 18 + 4 = 36 for i=0, then 50 for i=1.
        return getHeight() / 2 - widthOf(rectangleCount) / 2 + rectangleSize + stepOffset(i);
    }

    /***
     * Rectangle offset from beginning
     * @param i pagination rectangle index
     * @return offset from the first rectangle based on the current rectangle index
     */
    public final float stepOffset(int i) {
        // Centres are padding + 2*size apart, e.g. 6 + 8 = 14.
        return rectanglePadding * i + i * rectangleSize * 2;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the indicators sit on top of them.
        super.dispatchDraw(canvas);
        int width = getWidth();
        // Width 1000 with visualizationSize 600 gives x = 1000 - 100 = 900.
        float x = width - ((float) (width - visualizationSize) / 4);
        float left = x - rectangleSize;
        float right = x + rectangleSize;

        canvas.save();
        for (int i = 0; i < getChildCount(); i++) {
            float y = rectangleY(i);
            Paint paint = i == getDisplayedChild() ? getPaintCurrent() : getPaintNormal();
            // Each rectangle spans rectangleSize on every side of (x, y).
            canvas.drawRect(left, y + rectangleSize, right, y - rectangleSize, paint);
        }
        canvas.restore();
    }

    /***
     * Current paint used for currently visible view
     * @return paint of a visible rectangle
     */
    public Paint getPaintCurrent() {
        return currentPaint;
    }

    /***
     * Paint used for the views that are not displayed
     * @return paint used for all other rectangles
     */
    public Paint getPaintNormal() {
        return normalPaint;
    }

    /***
     * Getter for the rectangle gap
     * @return returns rectangle gap.
     */
    public int getRectanglePadding() {
        return rectanglePadding;
    }

    /***
     * Getter for the rectangle size
     * @return rectangle size
     */
    public int getRectangleSize() {
        return rectangleSize;
    }

    /***
     * Set the paint of a visible rectangle
     * @param currentPaint paint for the current rectangle
     */
    public void setPaintCurrent(Paint currentPaint) {
        this.currentPaint = currentPaint;
    }

    /***
     * Set the paint of the other rectangles
     * @param normalPaint paint for the not current rectangle
     */
    public void setPaintNormal(Paint normalPaint) {
        this.normalPaint = normalPaint;
    }

    /***
     * Rectangle gap between them
     * @param rectanglePadding padding between rectangles
     */
    public void setRectanglePadding(int rectanglePadding) {
        this.rectanglePadding = rectanglePadding;
    }

    /***
     * Rectangle object size
     * @param rectangleSize rectangle size
     */
    public void setRectangleSize(int rectangleSize) {
        this.rectangleSize = rectangleSize;
    }

}
