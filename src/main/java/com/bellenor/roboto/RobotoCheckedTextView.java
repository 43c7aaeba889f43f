package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import font.RobotoTextViewHelper;

/**
 * Applies the Roboto font attributes once the superclass has processed attrs. The call is skipped in layout editor
 * preview, where isInEditMode() returns true.
 */
public class RobotoCheckedTextView extends AppCompatCheckedTextView {
	public RobotoCheckedTextView(Context context) {
		this(context, null);
	}

	public RobotoCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoCheckedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}
}
