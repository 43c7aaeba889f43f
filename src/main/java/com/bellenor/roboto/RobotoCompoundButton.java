package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import font.RobotoTextViewHelper;

/**
 * Applies the Roboto font attributes after the superclass has read attrs. It is skipped while isInEditMode() is
 * true in the layout editor preview.
 */
public class RobotoCompoundButton extends CompoundButton {
	public RobotoCompoundButton(Context context) {
		this(context, null);
	}

	public RobotoCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoCompoundButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
