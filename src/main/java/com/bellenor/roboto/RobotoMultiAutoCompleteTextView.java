package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import font.RobotoTextViewHelper;

/**
 * Applies the Roboto font attributes once the superclass constructor has read attrs. Layout editor preview skips
 * it, because isInEditMode() returns true there.
 */
public class RobotoMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {
	public RobotoMultiAutoCompleteTextView(Context context) {
		this(context, null);
	}

	public RobotoMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoMultiAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
