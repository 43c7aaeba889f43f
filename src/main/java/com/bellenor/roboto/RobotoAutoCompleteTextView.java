package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import font.RobotoTextViewHelper;

/**
 * Applies the Roboto font attributes after the superclass constructor has read attrs. It is skipped in the layout
 * editor preview, where isInEditMode() is true.
 */
public class RobotoAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	public RobotoAutoCompleteTextView(Context context) {
		this(context, null);
	}

	public RobotoAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
