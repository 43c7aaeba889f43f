package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that reports scrolling to one callback and tells where its rows stand.
 */
public class CustomListView extends ListView
{
	public PaddingCallback scrollChangedListener;

	public CustomListView(Context context)
	{
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/** Called on every scroll of the list (the list reports its scrolls through onScrollChanged). */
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

	/** Top of the visible child at the given index, 0 when there is no such child. */
	public int getChildTop(int index)
	{
		View child = getChildAt(index);
		return child == null ? 0 : child.getTop();
	}

	/** Top of the first visible row, negative once it is scrolled partly out. */
	public int getFirstVisiblePositionOffset()
	{
		return getChildTop(0);
	}
}
