package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import font.RobotoTextViewHelper;

/**
 * Check box with the Roboto font attributes applied after the superclass has read attrs, except in the
 * layout editor preview.
 */
public class RobotoCheckBox extends AppCompatCheckBox {
	public RobotoCheckBox(Context context) {
		this(context, null);
	}

	public RobotoCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
