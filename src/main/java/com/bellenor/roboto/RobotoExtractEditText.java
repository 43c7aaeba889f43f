package com.bellenor.roboto;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import font.RobotoTextViewHelper;

/**
 * Applies the Roboto font attributes after the superclass constructor consumes attrs. It does nothing extra in
 * layout editor preview, where isInEditMode() holds.
 */
public class RobotoExtractEditText extends ExtractEditText {
	public RobotoExtractEditText(Context context) {
		this(context, null);
	}

	public RobotoExtractEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoExtractEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
