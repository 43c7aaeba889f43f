/*
 * A ScrollView that can be locked. While scrollingEnabled is false, both touch hooks return false,
 * so the view neither takes touches away from its children nor scrolls on its own touches. Every
 * scroll, whatever its cause, is handled by the superclass first and then passed on.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off and that reports each scroll to one callback.
 */
public class CustomScrollView extends ScrollView
{
	public boolean scrollingEnabled = true;
	public PaddingCallback scrollChangedListener;

	public CustomScrollView(Context context)
	{
		this(context, null);
	}

	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setScrollingEnabled(boolean enabled)
	{
		this.scrollingEnabled = enabled;
	}

	/** Gets (left, top, old left, old top) on every scroll. */
	public void setOnScrollChangedListener(PaddingCallback listener)
	{
		this.scrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null)
			scrollChangedListener.onPaddingChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The && short-circuits: when scrolling is off, the superclass never sees the event, so no
		// drag starts and children keep the touch.
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning false when scrolling is off also means this view does not consume the gesture,
		// so the event is not taken up here.
		return scrollingEnabled && super.onTouchEvent(ev);
	}
}
