/*
 * Gives a RelativeLayout extra side padding so its children keep at most a set width, aligned
 * center, left or right. Width and alignment come from layout attributes or the setters. The left
 * and right base padding is captured once or replaced through setPadding, and each size or setting
 * change recomputes the padding from it. The result passes through setPaddingIfDifferent, which
 * applies it only on change and notifies the listener on change or when forced.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.R;

public class PaddedRelativeLayout extends RelativeLayout
{
	/**
	 * Maximum child width in pixels; zero or less disables the extra padding.
	 */
	public int paddedWidth;
	public int paddedAlign;
	/**
	 * Integer.MIN_VALUE means the base padding has not been captured yet.
	 */
	public int basePaddingLeft = Integer.MIN_VALUE;
	public int basePaddingRight = Integer.MIN_VALUE;
	public PaddingChangedListener paddingListener;

	public PaddedRelativeLayout(Context context)
	{
		this(context, null);
	}

	public PaddedRelativeLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PaddedRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (attrs != null)
		{
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PaddedRelativeLayout);
			paddedWidth = ta.getDimensionPixelSize(R.styleable.PaddedRelativeLayout_maxPaddedWidth, 0);
			paddedAlign = ta.getInt(R.styleable.PaddedRelativeLayout_paddedAlign, 0);
			ta.recycle();
		}
	}

	// =============================== PADDING ===============================

	public final void applyPadding(int l, int t, int r, int b, boolean force)
	{
		// The slack is width minus paddedWidth, never below 0: width 720 with paddedWidth 500 adds
		// 110 to each side when centered, or 220 to one side otherwise. Centering halves with
		// integer division, so width 721 still adds 110 per side.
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
		// Captured only on the first call, so repeated updates keep starting from the original
		// padding.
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

	// =============================== SUPER ===============================

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// force notifying the listener on the first layout with a non-empty size
		boolean force = oldw <= 0 && oldh <= 0 && (w > 0 || h > 0);

		// A new width changes the slack, so padding is recomputed; force makes the first non-empty
		// size notify the listener even if padding stayed the same.
		updatePadding(force);
	}

	@Override
	public void setPadding(int l, int t, int r, int b)
	{
		// External padding replaces the base, and the alignment padding is added on top.
		basePaddingLeft = l;
		basePaddingRight = r;
		applyPadding(l, t, r, b, false);
	}

	// =============================== CALLBACKS ===============================

	public final void setPaddingIfDifferent(int l, int t, int r, int b, boolean force)
	{
		if (l != getPaddingLeft() || t != getPaddingTop() || r != getPaddingRight() || b != getPaddingBottom())
		{
			// The parent's setPadding is used so the override does not reset the base values to
			// padded ones.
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
			// Any actual change is reported even when force was false.
			force = true;
		}
		if (force)
			notifyPaddingChanged(l, t, r, b);
	}

	public void notifyPaddingChanged(int l, int t, int r, int b)
	{
		if (paddingListener != null)
			paddingListener.onPaddingChanged(l, t, r, b);
	}
}
