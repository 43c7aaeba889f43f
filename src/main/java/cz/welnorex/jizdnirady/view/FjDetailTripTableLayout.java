/*
 * Clips each child tagged as an intermediate stop so it draws only below the second child. Stop
 * rows sliding up or down during expand and collapse stay hidden above that edge.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

import cz.welnorex.jizdnirady.R;

public class FjDetailTripTableLayout extends TableLayout {

	public FjDetailTripTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setChildrenDrawingOrderEnabled(true);
	}

	public FjDetailTripTableLayout(Context context) {
		this(context, null);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child.getTag(R.id.fj_detail_trip_intermediate_stop) != null) {
			// intermediate stops are only drawn below the second child, so they stay hidden while sliding
			canvas.save();
			// The clip runs from child 1's bottom to the layout's bottom, so a row shifted 120 px
			// up shows only the part that reaches past that line.
			canvas.clipRect(0, getChildAt(1).getBottom(), child.getRight(), getBottom());
			boolean r = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return r;
		} else {
			return super.drawChild(canvas, child, drawingTime);
		}
	}
}
