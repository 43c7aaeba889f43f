/*
 * Stand-in for the rekisoft NumberPicker widget (not served by any registry), over the platform's
 * android.widget.NumberPicker. Only what the date pickers call: the formatter g_2, the change
 * listener j_2 (which gets this picker) and A(boolean), one step up or down as the platform's
 * increment and decrement arrows do, with the listener told. The field d is the picker's text
 * field, which the dialogs look up by name to clear its input filters.
 */
package eu.rekisoft.android.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {

	/** Turns a value into the text shown for it. */
	public interface g_2 {
		String a(int value);
	}

	/** Told of each change of the value made by the user. */
	public interface j_2 {
		void a(NumberPicker picker, int oldVal, int newVal);
	}

	private EditText d;
	private j_2 listener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		d = findEditText(this);
	}

	private static EditText findEditText(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText) {
				return (EditText) child;
			}
		}
		return null;
	}

	public void setFormatter(final g_2 formatter) {
		setFormatter(formatter == null ? null : (Formatter) formatter::a);
	}

	public void setOnValueChangedListener(final j_2 listener) {
		this.listener = listener;
		setOnValueChangedListener(listener == null ? null : (OnValueChangeListener) (picker, oldVal, newVal) -> listener.a(this, oldVal, newVal));
	}

	/** One step up (true) or down (false); past an end it wraps when the wheel wraps, else stays. */
	public void A(boolean increment) {
		int oldVal = getValue();
		int newVal = oldVal + (increment ? 1 : -1);
		if (newVal > getMaxValue()) {
			newVal = getWrapSelectorWheel() ? getMinValue() : getMaxValue();
		} else if (newVal < getMinValue()) {
			newVal = getWrapSelectorWheel() ? getMaxValue() : getMinValue();
		}
		if (newVal == oldVal) {
			return;
		}
		setValue(newVal);
		if (listener != null) {
			listener.a(this, oldVal, newVal);
		}
	}
}
