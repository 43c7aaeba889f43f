/*
 * Leaves a fixed-width gap to the right of every RecyclerView item and fills that gap with a solid
 * rectangle. getItemOffsets reserves the space and onDrawOver paints over it, so both rely on the
 * same dividerWidth to line up.
 */
package cz.welnorex.jizdnirady.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ColumnDividerDecoration extends RecyclerView.ItemDecoration {

    public final int dividerWidth;
    public final Paint dividerPaint;

    public ColumnDividerDecoration(int paddingBetweenColumns, int dividerColor) {
        dividerWidth = paddingBetweenColumns;
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the gap, including the last one, even though onDrawOver paints no
        // divider after it.
        outRect.right = dividerWidth;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // Stops before the last attached child, so with 3 attached children only 2 dividers are
        // painted; childCount counts only views currently attached, not the whole adapter.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just past the child's right margin; the cast expects
            // RecyclerView.LayoutParams on every child.
            int dividerLeft = child.getRight() + params.rightMargin;
            int dividerRight = dividerLeft + dividerWidth;
            int dividerTop = child.getTop();
            int dividerBottom = child.getBottom();

            canvas.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, dividerPaint);
        }
    }
}
