package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import font.RobotoTextViewHelper;

/**
 * Chronometer that applies the Roboto font attributes after the superclass constructor runs, except in layout
 * editor preview (isInEditMode).
 */
public class RobotoChronometer extends Chronometer {
	public RobotoChronometer(Context context) {
		this(context, null);
	}

	public RobotoChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
