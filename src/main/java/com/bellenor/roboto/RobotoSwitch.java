package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import font.RobotoTextViewHelper;

/**
 * Switch that applies the Roboto font attributes after the superclass constructor, except in layout editor
 * preview, where isInEditMode() is true.
 */
public class RobotoSwitch extends SwitchCompat {

	public RobotoSwitch(Context context) {
		this(context, null);
	}

	public RobotoSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
