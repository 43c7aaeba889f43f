package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull-to-refresh layout whose pull can be held back by the screen (for instance right after a
 * scroll of its list).
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

	/** Asked when a pull begins; false keeps the pull from starting. */
	public interface OnCanStartAnimListener {
		boolean canStart();
	}

	public OnCanStartAnimListener canStartAnimListener;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCanStartAnimListener(OnCanStartAnimListener listener) {
		this.canStartAnimListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (canStartAnimListener != null && !isRefreshing() && !canStartAnimListener.canStart()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** The spinner comes down to top (pixels below the layout's top edge) while refreshing. */
	public void setProgressBarTop(int top) {
		setProgressViewOffset(false, top - getProgressCircleDiameter(), top + (int) (24 * getResources().getDisplayMetrics().density));
	}

	/** Height of the refresh indicator in pixels. */
	public int getmProgressBarHeight() {
		return getProgressCircleDiameter();
	}
}
