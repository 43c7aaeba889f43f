package com.bellenor.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import androidx.appcompat.widget.AppCompatEditText;

import font.RobotoTextViewHelper;

/**
 * Edit text with the Roboto font attributes applied after the superclass has read attrs, except in the
 * layout editor preview.
 */
public class RobotoEditText extends AppCompatEditText {
	public RobotoEditText(Context context) {
		this(context, null);
	}

	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			RobotoTextViewHelper.applyFontAttributes(this, context, attrs);
	}

	private ArrayList<View.OnFocusChangeListener> focusListeners;

	/**
	 * Adds a focus listener next to the ones already added; the view's own listener slot is used
	 * to call them all in the order they were added.
	 */
	public void addOnFocusChangeListener(View.OnFocusChangeListener listener) {
		if (focusListeners == null) {
			focusListeners = new ArrayList<>();
			setOnFocusChangeListener((v, hasFocus) -> {
				for (View.OnFocusChangeListener l : new ArrayList<>(focusListeners)) {
					l.onFocusChange(v, hasFocus);
				}
			});
		}
		focusListeners.add(listener);
	}

	/** Same as addOnFocusChangeListener. */
	public void a(View.OnFocusChangeListener listener) {
		addOnFocusChangeListener(listener);
	}
}
