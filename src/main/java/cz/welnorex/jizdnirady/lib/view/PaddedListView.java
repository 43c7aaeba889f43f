/*
 * Widens a list view's side padding so its content keeps at most a set width, placed at the
 * center, left or right of the view. The width and alignment come from layout attributes or the
 * setters. The caller's own left and right padding is kept as a base, and each size change or
 * setting change recomputes the final padding from that base. The result goes through
 * setPaddingIfDifferent, which applies it only when it differs, schedules a layout and tells the
 * listener.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.R;

public class PaddedListView extends CustomListView
{
	/**
	 * Maximum content width in pixels; zero or less turns the extra padding off.
	 */
	public int paddedWidth;
	/**
	 * 0 centers, 1 keeps content at the left, 2 at the right; any other value makes applyPadding
	 * throw once the view has a width.
	 */
	public int paddedAlign;
	/**
	 * Integer.MIN_VALUE marks that no base padding has been captured yet.
	 */
	public int basePaddingLeft = Integer.MIN_VALUE;
	public int basePaddingRight = Integer.MIN_VALUE;
	public PaddingChangedListener paddingListener;

	public PaddedListView(Context context)
	{
		this(context, null);
	}

	public PaddedListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PaddedListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		if (attrs != null)
		{
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PaddedListView);
			paddedWidth = ta.getDimensionPixelSize(R.styleable.PaddedListView_maxPaddedWidth, 0);
			paddedAlign = ta.getInt(R.styleable.PaddedListView_paddedAlign, 0);
			ta.recycle();
		}
	}

	// =============================== PADDING ===============================

	public final void applyPadding(int l, int t, int r, int b, boolean force)
	{
		// Adds the slack between view width and paddedWidth to the given base padding: with width
		// 1080 and paddedWidth 600, center adds 240 to each side, left adds 480 to the right and
		// right adds 480 to the left. Before the first layout the width is 0, so the base padding
		// is set unchanged.
		int width = getWidth();
		if (width > 0 && paddedWidth > 0)
		{
			switch (paddedAlign)
			{
				case 0: // center
				{
					int add = Math.max(0, (width - paddedWidth) / 2);
					l += add;
					r += add;
					break;
				}

				case 1: // left
				{
					int add = Math.max(0, width - paddedWidth);
					r += add;
					break;
				}

				case 2: // right
				{
					int add = Math.max(0, width - paddedWidth);
					l += add;
					break;
				}

				default:
					throw new Exceptions.NotImplementedException();
			}
			setPaddingIfDifferent(l, t, r, b, force);
		}
		else
		{
			setPaddingIfDifferent(l, t, r, b, force);
		}
	}

	public final void updatePadding(boolean force)
	{
		// Base values are captured only once from the current padding, so later calls add to the
		// original padding and not to already padded values.
		if (basePaddingLeft == Integer.MIN_VALUE)
		{
			basePaddingLeft = getPaddingLeft();
		}
		if (basePaddingRight == Integer.MIN_VALUE)
		{
			basePaddingRight = getPaddingRight();
		}

		applyPadding(basePaddingLeft, getPaddingTop(), basePaddingRight, getPaddingBottom(), force);
	}

	// =============================== ARGUMENT GETTERS AND SETTERS ===============================

	public void setPaddedAlign(int paddedAlign)
	{
		if (this.paddedAlign != paddedAlign)
		{
			this.paddedAlign = paddedAlign;
			updatePadding(false);
		}
	}

	public int getPaddedAlign()
	{
		return paddedAlign;
	}

	public void setPaddedWidth(int paddedWidth)
	{
		if (this.paddedWidth != paddedWidth)
		{
			this.paddedWidth = paddedWidth;
			updatePadding(false);
		}
	}

	public int getPaddedWidth()
	{
		return paddedWidth;
	}

	public void setOnPaddingChangedListener(PaddingChangedListener paddingListener)
	{
		this.paddingListener = paddingListener;
	}

	public int getAddedPaddingLeft()
	{
		// Extra left padding above the base, e.g. actual 256 with base 16 gives 240; it is 0
		// before any base is captured.
		return basePaddingLeft == Integer.MIN_VALUE ? 0 : Math.max(0, getPaddingLeft() - basePaddingLeft);
	}

	// =============================== SUPER ===============================

	@Override
	public void setPadding(int l, int t, int r, int b)
	{
		// Padding set from outside becomes the new base, so the alignment padding is added on top
		// of it.
		basePaddingLeft = l;
		basePaddingRight = r;
		applyPadding(l, t, r, b, false);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// force notifying the listener on the first layout with a non-empty size
		boolean force = oldw <= 0 && oldh <= 0 && (w > 0 || h > 0);

		updatePadding(force);
	}

	// =============================== CALLBACKS ===============================

	public void setPaddingIfDifferent(int l, int t, int r, int b, boolean force)
	{
		if (l != getPaddingLeft() || t != getPaddingTop() || r != getPaddingRight() || b != getPaddingBottom())
		{
			// Calls the parent's setPadding directly, because the override would overwrite the
			// base values with the padded ones.
			super.setPadding(l, t, r, b);
			// schedule new layout, because the padding did change
			post(new Runnable()
			{
				@Override
				public void run()
				{
					requestLayout();
				}
			});
			// A real change reaches the listener whatever force was passed.
			force = true;
		}
		if (force)
			onPaddingChanged(l, t, r, b);
	}

	public void onPaddingChanged(int l, int t, int r, int b)
	{
		if (paddingListener != null)
			paddingListener.onPaddingChanged(l, t, r, b);
	}

	// =============================== OTHER ===============================

	public void refreshPadding()
	{
		// Re-sends the current padding to the listener without recomputing it.
		onPaddingChanged(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}
}
