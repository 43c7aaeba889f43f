package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

import font.RobotoTextViewHelper;

/**
 * Applies the Roboto font attributes after the superclass constructor has read attrs. It is skipped in layout
 * editor preview, where isInEditMode() is true.
 */
public class RobotoToggleButton extends AppCompatToggleButton {
	public RobotoToggleButton(Context context) {
		this(context, null);
	}

	public RobotoToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
