package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import font.RobotoTextViewHelper;

/**
 * Radio button with the Roboto font attributes applied after the superclass has read attrs, except in the
 * layout editor preview.
 */
public class RobotoRadioButton extends AppCompatRadioButton {
	public RobotoRadioButton(Context context) {
		this(context, null);
	}

	public RobotoRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
