/*
 * Lets the user choose a date with three NumberPickers for day, month and year, and passes the
 * resulting DateTime to the DateSelectListener when OK is pressed. The starting value comes from
 * newInstance or, on recreation, from the saved state. One change listener is shared by all three
 * pickers. On any change it recomputes the day bound from the selected month and year, and lowers
 * the day first if it is above the new bound. onSaveInstanceState writes the current selection
 * under the default-value key, and build reads that key from the saved bundle in preference to the
 * arguments. setDateListener must be called before OK is pressed.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

import app.util.Logger;

import eu.rekisoft.android.numberpicker.NumberPicker;

import time.DateTime;

import java.lang.reflect.Field;

public class BirthdatePickerDialog extends a_2 {

	public static final String TAG = "cz.welnorex.jizdnirady.dialog.f";

	public static final String BUNDLE_TITLE_KEY = BirthdatePickerDialog.class.getName() + ".BUNDLE_TITLE";
	public static final String BUNDLE_DEF_VALUE_KEY = BirthdatePickerDialog.class.getName() + ".BUNDLE_DEF_VALUE";

	public NumberPicker dayPicker;
	public NumberPicker monthPicker;
	public NumberPicker yearPicker;
	public boolean updating = false;
	public DateSelectListener dateListener;

	public static BirthdatePickerDialog newInstance(CharSequence title, DateTime defValue) {
		Bundle b = new Bundle();
		b.putCharSequence(BUNDLE_TITLE_KEY, title);
		// A null default is stored as 0, which build treats as "no default given".
		b.putLong(BUNDLE_DEF_VALUE_KEY, defValue == null ? 0 : defValue.getMillis());
		BirthdatePickerDialog birthdatePickerDialog = new BirthdatePickerDialog();
		birthdatePickerDialog.setArguments(b);
		return birthdatePickerDialog;
	}

	public NumberPicker.j_2 pickerChangeListener = new NumberPicker.j_2() {
		@Override
		public void a(NumberPicker picker, int oldVal, int newVal) {
			updating = true;
			// The bound is computed from the first day of the chosen month and year at midnight.
			// The day value is lowered before the maximum is tightened, so the picker never holds
			// a day above its new maximum.
			int days = new DateTime(yearPicker.getValue(), monthPicker.getValue(), 1, 0, 0).Q().i();
			if (dayPicker.getValue() > days) {
				dayPicker.setValue(days);
			}
			dayPicker.setMaxValue(days);
		}
	};

	public interface DateSelectListener {
		public void onDateSelected(DateTime value);
	}

	public final DateTime getSelectedDate() {
		return new DateTime(yearPicker.getValue(),
				monthPicker.getValue(),
				dayPicker.getValue(),
				0, 0);
	}

	public void setDateListener(DateSelectListener listener) {
		dateListener = listener;
	}

	@Override
	public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstance) {
		// Saved state takes precedence over the arguments, so a recreated dialog keeps the user's
		// current selection instead of the original default.
		Bundle b = savedInstance != null ? savedInstance : getArguments();
		long millis = b.getLong(BUNDLE_DEF_VALUE_KEY);
		// A zero value means newInstance received no default, so a value derived from the current
		// time is used instead.
		DateTime defVal = millis == 0 ? new DateTime().X(30) : new DateTime(millis);

		// The title is always read from the arguments, because onSaveInstanceState stores only the
		// date.
		builder.o(getArguments().getCharSequence(BUNDLE_TITLE_KEY));
		builder.p(CustomApplication.getThemeColor());
		builder.d(CustomApplication.getDialogPrimaryColor());
		builder.e(CustomApplication.getDialogSecondaryColor());

		builder.k(android.R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date is read from the pickers at click time. dateListener must already be
				// set through setDateListener.
				dateListener.onDateSelected(getSelectedDate());
				dismissAllowingStateLoss();
			}
		});
		builder.h(android.R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		View view = getActivity().getLayoutInflater().inflate(R.layout.birthdate_picker_dialog, null);
		dayPicker = (NumberPicker) view.findViewById(R.id.day);
		monthPicker = (NumberPicker) view.findViewById(R.id.month);
		yearPicker = (NumberPicker) view.findViewById(R.id.year);

		yearPicker.setMinValue(new DateTime().X(120).A());
		yearPicker.setMaxValue(new DateTime().A());
		yearPicker.setValue(defVal.A());
		yearPicker.setWrapSelectorWheel(false);

		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		String months[] = new String[]{
				getString(R.string.january),
				getString(R.string.february),
				getString(R.string.march),
				getString(R.string.april),
				getString(R.string.may),
				getString(R.string.june),
				getString(R.string.july),
				getString(R.string.august),
				getString(R.string.september),
				getString(R.string.october),
				getString(R.string.november),
				getString(R.string.december)
		};
		// The month names replace the values 1 to 12 in order, so the array's index 0 is shown for
		// value 1.
		monthPicker.setDisplayedValues(months);
		monthPicker.setValue(defVal.m());

		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(defVal.Q().i());
		// Days are shown with a trailing dot; for example, 5 is displayed as "5.".
		dayPicker.setFormatter(new NumberPicker.g_2() {

			@Override
			public String a(int id) {
				return String.valueOf(id) + ".";
			}
		});
		dayPicker.setValue(defVal.C());

		// remove the input filters of the day picker's text field
		try {
			// The day picker's text field is reached through NumberPicker's private field "d" by
			// reflection. Any failure is only logged, so the dialog is still built with that
			// field's filters unchanged.
			Field f = NumberPicker.class.getDeclaredField("d");
			f.setAccessible(true);
			EditText inputText = (EditText) f.get(dayPicker);
			inputText.setFilters(new InputFilter[0]);
		} catch (Exception e) {
			Logger.logErrorWithThrowable(TAG, "Exception while hacking date inputFilter", e);
		}

		// All three pickers share the one listener, so changing the year, the month or the day
		// re-checks the day bound.
		yearPicker.setOnValueChangedListener(pickerChangeListener);
		monthPicker.setOnValueChangedListener(pickerChangeListener);
		dayPicker.setOnValueChangedListener(pickerChangeListener);

		int margin = getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal_large);
		builder.r(view, 0, margin, 0, margin);
		return builder;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Overwrites the default-value key with the current selection, which build reads back when
		// the dialog is recreated.
		outState.putLong(BUNDLE_DEF_VALUE_KEY, getSelectedDate().getMillis());
	}
}
