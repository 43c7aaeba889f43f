package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import fonts.FontHelper;

/**
 * Applies FontHelper after the superclass has read attrs. It is skipped while isInEditMode() is
 * true in the layout editor preview.
 */
public class RobotoCompoundButton extends CompoundButton {
	public RobotoCompoundButton(Context context) {
		this(context, null);
	}

	public RobotoCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			FontHelper.apply(this, context, attrs);
	}

	public RobotoCompoundButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			FontHelper.apply(this, context, attrs);
	}
}
