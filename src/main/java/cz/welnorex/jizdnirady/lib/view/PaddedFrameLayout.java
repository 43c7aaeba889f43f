/*
 * A frame layout that keeps its content at most paddedWidth pixels wide by adding horizontal
 * padding. Value 0 of paddedAlign centers the content, 1 keeps it at the left and 2 keeps it at
 * the right. The left and right padding callers set is kept apart as base padding, and the extra
 * padding is added on top of it each time. Size changes and the width and align setters recompute
 * the padding through updatePadding. New padding is applied only when it differs; it then posts a
 * follow-up and tells the listener.
 */
package cz.welnorex.jizdnirady.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cz.welnorex.jizdnirady.lib.base.Exceptions;

import cz.welnorex.jizdnirady.R;
import tasks.ViewRunnable;

public class PaddedFrameLayout extends FrameLayout {

	/**
	 * Zero means no width limit, so only the base padding is applied.
	 */
	public int paddedWidth = 0;
	public int paddedAlign;
	public PaddingChangedListener paddingListener;
	/**
	 * MIN_VALUE marks a base padding that has not been captured yet.
	 */
	public int basePaddingLeft  = Integer.MIN_VALUE;
	public int basePaddingRight = Integer.MIN_VALUE;

	public PaddedFrameLayout(Context context)
  {
    this(context, null);
  }

	public PaddedFrameLayout(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public PaddedFrameLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PaddedFrameLayout);

      paddedWidth = a.getDimensionPixelSize(R.styleable.PaddedFrameLayout_maxPaddedWidth, 0);
      paddedAlign = a.getInt(R.styleable.PaddedFrameLayout_paddedAlign, 0);

      a.recycle();
    }
  }

  public void setOnPaddingChangedListener(PaddingChangedListener paddingListener)
  {
  	this.paddingListener = paddingListener;
  }

	public int getPaddedWidth() {
		return paddedWidth;
	}

	public void setPaddedWidth(int paddedWidth) {
		if (this.paddedWidth != paddedWidth) {
			this.paddedWidth = paddedWidth;
			updatePadding(false);
		}
	}

	public int getPaddedAlign() {
		return paddedAlign;
	}

	public void setPaddedAlign(int paddedAlign) {
		if (this.paddedAlign != paddedAlign) {
			this.paddedAlign = paddedAlign;
			updatePadding(false);
		}
	}

	@Override
  public void setPadding(int left, int top, int right, int bottom) {
  	// The caller's values become the base, so later recomputations start from them rather than
  	// from already enlarged padding.
  	basePaddingLeft = left;
  	basePaddingRight = right;

  	applyAlignedPadding(left, top, right, bottom, false);
  }

	public final void updatePadding(boolean firstLayout) {
  	// Before any setPadding call, the current padding is taken as the base.
  	if (basePaddingLeft == Integer.MIN_VALUE) {
  		basePaddingLeft = getPaddingLeft();
  	}
  	if (basePaddingRight == Integer.MIN_VALUE) {
  		basePaddingRight = getPaddingRight();
  	}

  	applyAlignedPadding(basePaddingLeft, getPaddingTop(), basePaddingRight, getPaddingBottom(), firstLayout);
	}

	public final void applyAlignedPadding(int left, int top, int right, int bottom, boolean firstLayout) {
		int avaliableWidth = getWidth();

		// Before the first layout the width is 0, so the base padding is applied unchanged.
		if (avaliableWidth > 0 && paddedWidth > 0) {
			switch (paddedAlign) {
			case 0: {
				// Example: width 1000 and paddedWidth 600 add 200 to each side. When the view is
				// narrower than paddedWidth, the max clamps the pad to 0.
				int pad = Math.max(0, (avaliableWidth - paddedWidth) / 2);
				left += pad;
				right += pad;
				break;
			}
			case 1: {
				// The whole surplus goes to the right, so the content keeps to the left edge; 1000
				// and 600 add 400 on the right.
				int pad = Math.max(0, (avaliableWidth - paddedWidth));
				right += pad;
				break;
			}
			case 2: {
				int pad = Math.max(0, (avaliableWidth - paddedWidth));
				left += pad;
				break;
			}
			// Only 0, 1 and 2 are accepted once width and paddedWidth are both positive.
			default:
				throw new Exceptions.NotImplementedException();
			}
		}

  	setPaddingIfDifferent(left, top, right, bottom, firstLayout);
	}

	public final void setPaddingIfDifferent(int left, int top, int right, int bottom, boolean firstLayout)
  {
  	boolean differenceMet = false;
  	if (left != getPaddingLeft() || top != getPaddingTop() || right != getPaddingRight() || bottom != getPaddingBottom()) {
  		// The superclass setter is called so the computed values do not overwrite the stored base
  		// padding.
  		super.setPadding(left, top, right, bottom);
  		// first set padding, then post a follow-up and notify the listener
  		post(new ViewRunnable(this, 22));
  		differenceMet = true;
  	}
  	// On the first layout the listener is told even when nothing changed, so it learns the initial
  	// padding.
  	if ((firstLayout || differenceMet) && paddingListener != null) {
  		paddingListener.onPaddingChanged(left, top, right, bottom);
  	}
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
  	super.onSizeChanged(w, h, oldw, oldh);
  	// The flag is true when the view goes from no size to a size, which marks its first layout.
  	updatePadding((oldw <= 0 && oldh <= 0) && (w > 0 || h > 0));
  }

}
