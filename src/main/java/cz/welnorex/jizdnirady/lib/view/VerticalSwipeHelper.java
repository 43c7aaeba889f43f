/*
 * Tracks a vertical drag in touch events and tells the caller whether to keep handling the
 * gesture. A drag starts on ACTION_DOWN only when startEnabled is set and the ScrollChecker allows
 * it, and the start Y is stored then. Later MOVE events return false once the pointer lies below
 * that start Y. UP and CANCEL end the drag, and while disabled every event returns false.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

public class VerticalSwipeHelper
{
	public final ScrollChecker checker;
	public boolean enabled = true;
	public boolean startEnabled = false;
	public boolean dragging = false;
	public int activePointerId = -1;
	public float initialY;

	public VerticalSwipeHelper(ScrollChecker checker)
	{
		this.checker = checker;
	}

	public boolean handleTouchEvent(MotionEvent ev)
	{
		if (!enabled)
			return false;

		final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
		{
			dragging = false;
		}

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// The ScrollChecker is asked only when startEnabled is true.
				if (startEnabled && checker.canStartDrag())
				{
					dragging = true;

					activePointerId = ev.getAction() & MotionEventCompat.ACTION_POINTER_INDEX_MASK;
					initialY = MotionEventCompat.getY(ev, activePointerId);
				}
				else
				{
					dragging = false;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				if (dragging && activePointerId != -1)
				{
					final int pointerIndex = findActivePointerIndex(ev, activePointerId);
					if (pointerIndex >= 0)
					{
						final float y = MotionEventCompat.getY(ev, pointerIndex);
						if (y > initialY)
						{
							// the pointer moved down below its starting point
							return false;
						}
					}
				}
				break;
			}
		}

		return true;
	}

	public void setStartEnabled(boolean startEnabled)
	{
		this.startEnabled = startEnabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final int findActivePointerIndex(MotionEvent event, int id)
	{
		int index = MotionEventCompat.findPointerIndex(event, id);
		if (index == -1)
		{
			// Losing the pointer clears the id, so later MOVE events skip the position check and
			// return true.
			activePointerId = -1;
		}
		return index;
	}

	public interface ScrollChecker
	{
		boolean canStartDrag();
	}
}
