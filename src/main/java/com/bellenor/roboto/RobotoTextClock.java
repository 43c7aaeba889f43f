package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

import font.RobotoTextViewHelper;

/**
 * TextClock that applies the Roboto font attributes after the superclass reads attrs. This is skipped in the
 * layout editor (isInEditMode).
 */
public class RobotoTextClock extends TextClock {
	public RobotoTextClock(Context context) {
		this(context, null);
	}

	public RobotoTextClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoTextClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
