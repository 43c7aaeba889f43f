package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import font.RobotoTextViewHelper;

/**
 * Button with the Roboto font attributes applied after the superclass has read attrs, except in the
 * layout editor preview.
 */
public class RobotoButton extends AppCompatButton {
	public RobotoButton(Context context) {
		this(context, null);
	}

	public RobotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
