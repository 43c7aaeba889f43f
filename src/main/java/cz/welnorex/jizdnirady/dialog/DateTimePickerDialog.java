/*
 * Shows a dialog for choosing a date and time with three number pickers: a day index, an hour and
 * a five-minute slot. An optional arrival/departure radio switch sits above them, and the choice
 * is reported as a fragment result. newInstance packs the title, starting millis and flags into
 * the arguments, and build reads them, or the state saved by onSaveInstanceState, to seed the
 * pickers and wire their listeners. Any picker change sets valueChanging; while touch exploration
 * is on, it also schedules a delayed spoken announcement on the shared handler. The OK and cancel
 * buttons and onCancel all end in deliverResult, which drops pending announcements before posting
 * the result bundle.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;
import eu.rekisoft.android.numberpicker.NumberPicker;

import app.util2.TimeFormat;

import java.lang.reflect.Field;

import app.util.DialogKeys;
import app.util.Logger;
import app.util.TimeConstants;

public class DateTimePickerDialog extends a_2 {

	// Static fields/methods
	public final static String TAG = "cz.welnorex.jizdnirady.dialog.t";
	/**
	 * Argument keys are prefixed with the class name; ARG_DEF_VALUE and ARG_IS_DEP are also reused
	 * as keys in the saved instance state.
	 */
	public final static String ARG_TITLE = DateTimePickerDialog.class.getName() + ".BUNDLE_TITLE";
	public final static String ARG_DEF_VALUE = DateTimePickerDialog.class.getName() + ".BUNDLE_DEF_VALUE";
	public final static String ARG_IS_DEP = DateTimePickerDialog.class.getName() + ".BUNDLE_IS_DEP";
	public final static String ARG_SHOW_ARR_DEP_SWITCH = DateTimePickerDialog.class.getName() + ".BUNDLE_SHOW_ARR_DEP_SWITCH";

	// Fields
	public RadioGroup arrDepGroup;

	public RadioButton departureButton;

	public NumberPicker datePicker;

	public NumberPicker hourPicker;

	public NumberPicker minutePicker;

	public TextView dateText;

	public TextView timeText;

	public sc.b_2 timeBase;

	public Context context;
	
	public Button plusDateButton;
	
	public Button minusDateButton;
	
	public Button plusHourButton;

	public Button minusHourButton;

	public Button plusFiveMinutesButton;

	public Button minusFiveMinutesButton;

	public AccessibilityManager accessibilityManager;

    public Handler handler;

    /**
     * Kept in fields so a later change, or deliverResult, can remove an announcement that is still
     * pending on the handler.
     */
    public Runnable dateAnnounceRunnable;
    public Runnable timeAnnounceRunnable;

	/**
	 * Stays false until a picker listener fires; the OK handler uses it to tell an untouched
	 * dialog from a chosen value.
	 */
	public boolean valueChanging = false;

	public static DateTimePickerDialog newInstance(CharSequence title, time.DateTime defValue, boolean departureChecked, boolean showArrDepSwitch) {
		Bundle bundle = new Bundle();
		bundle.putCharSequence(ARG_TITLE, title);
		// A null default is stored as 0, which build treats as "no default" and replaces with a
		// no-argument DateTime.
		bundle.putLong(ARG_DEF_VALUE, defValue == null ? 0 : defValue.getMillis());
		bundle.putBoolean(ARG_IS_DEP, departureChecked);
		bundle.putBoolean(ARG_SHOW_ARR_DEP_SWITCH, showArrDepSwitch);
		DateTimePickerDialog r = new DateTimePickerDialog();
		r.setArguments(bundle);
		return r;
	}

	@Override
	public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {
		context = getActivity().getBaseContext();
		
		Bundle args = getArguments();
        handler = new Handler();
		
		Bundle bundle = args;
		// After recreation the saved state supplies the last picked value and direction; the title
		// and switch visibility are still read from the arguments.
		if (savedInstanceState != null)
			bundle = savedInstanceState;
		final long defaultMillis = bundle.getLong(ARG_DEF_VALUE);
        tc.a_2 d;
		if (defaultMillis == 0)
			d = new time.DateTime();
		else
			d = new time.DateTime(bundle.getLong(ARG_DEF_VALUE));
		
		builder.o(args.getCharSequence(ARG_TITLE));
		builder.p(CustomApplication.getDialogTitleStyle());
		builder.d(CustomApplication.getDialogButtonStyle());
		builder.e(CustomApplication.getDialogMessageStyle());

		builder.k(android.R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An untouched dialog opened without a default returns EPOCH as its value; in
				// every other case the picker contents are returned, even if they were never
				// moved.
				if (!valueChanging && defaultMillis == 0) {
					deliverResult(false, TimeConstants.EPOCH, departureButton.isChecked());
				} else {
					deliverResult(false, buildCurrentDateTime(), departureButton.isChecked());
				}
				dismissAllowingStateLoss();
			}
		});
		
		builder.h(android.R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling always reports EPOCH with departure true, whatever the radio group
				// shows.
				deliverResult(true, TimeConstants.EPOCH, true);
				dismissAllowingStateLoss();
			}
		});

		View view = getActivity().getLayoutInflater().inflate(R.layout.date_time_picker_dialog, null);
		arrDepGroup = (RadioGroup) view.findViewById(R.id.rg_arr_dep);
		departureButton = (RadioButton) view.findViewById(R.id.rb_departure);
		datePicker = (NumberPicker) view.findViewById(R.id.date);
		hourPicker = (NumberPicker) view.findViewById(R.id.hour);
		minutePicker = (NumberPicker) view.findViewById(R.id.minute);

		dateText = (TextView) view.findViewById(R.id.tv_date);
		timeText = (TextView) view.findViewById(R.id.tv_time);
		
		plusDateButton = (Button) view.findViewById(R.id.btn_plus_date);
		minusDateButton = (Button) view.findViewById(R.id.btn_minus_date);
		plusHourButton = (Button) view.findViewById(R.id.btn_plus_hour);
		minusHourButton = (Button) view.findViewById(R.id.btn_minus_hour);
		plusFiveMinutesButton = (Button) view.findViewById(R.id.btn_plus_five_minutes);
		minusFiveMinutesButton = (Button) view.findViewById(R.id.btn_minus_five_minutes);

		boolean departure = bundle.getBoolean(ARG_IS_DEP);

		arrDepGroup.check(departure ? R.id.rb_departure : R.id.rb_arrival);

		// The selected radio is still read on OK even when the group is hidden.
		if (!args.getBoolean(ARG_SHOW_ARR_DEP_SWITCH)) {
			arrDepGroup.setVisibility(View.GONE);
		}

		timeBase = new sc.b_2();
		datePicker.setMinValue(0);
		// The 701 indices map to offsets −350..350 around timeBase, through toTime and
		// timeToIndex.
		datePicker.setMaxValue(700);

		datePicker.setFormatter(new NumberPicker.g_2() {
			@Override
			public String a(int value) {
				return TimeFormat.formatDayLabel(context, toTime(value), false, true, false);
			}
		});
		datePicker.setValue(timeToIndex(d));
		// Without wrapping, scrolling stops at 0 and 700 instead of jumping from one end to the
		// other.
		datePicker.setWrapSelectorWheel(false);

		// Clears the input filters on the EditText held in the picker's field, so typed text is no
		// longer restricted by them; if reflection fails, the error is only logged and the picker
		// keeps its defaults.
		try {
			final Field f = NumberPicker.class.getDeclaredField("d");
			f.setAccessible(true);
			((EditText) f.get(datePicker)).setFilters(new InputFilter[0]);
		} catch (Exception e) {
			Logger.logErrorWithThrowable(TAG, "Exception while hacking date inputFilter", e);
		}

		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setValue(d.F());

		minutePicker.setMinValue(0);
		// Twelve slots of five minutes each: slot 0 shows "00", slot 7 shows "35", and slot 11
		// shows "55".
		minutePicker.setMaxValue(11);
		minutePicker.setFormatter(new NumberPicker.g_2() {
			@Override
			public String a(int value) {
				value *= 5;
				if (value < 10) {
					return "0" + value;
				} else {
					return String.valueOf(value);
				}
			}
		});
		// Integer division truncates to a slot, so a value of 37 becomes slot 7, shown as 35.
		minutePicker.setValue(d.H() / 5);

		try {
			final Field f = NumberPicker.class.getDeclaredField("d");
			f.setAccessible(true);
			((EditText) f.get(minutePicker)).setFilters(new InputFilter[0]);
		} catch (Exception e) {
			Logger.logErrorWithThrowable(TAG, "Exception while hacking minute inputFilter", e);
		}

		datePicker.setOnValueChangedListener(dateChangeListener);
		hourPicker.setOnValueChangedListener(timeChangeListener);
		minutePicker.setOnValueChangedListener(timeChangeListener);
		
		plusDateButton.setOnClickListener(v -> onDateRepeatStart(v));
		minusDateButton.setOnClickListener(v -> onDateRepeatStop(v));
		plusHourButton.setOnClickListener(v -> onHourRepeatStart(v));
		minusHourButton.setOnClickListener(v -> onHourRepeatStop(v));
		plusFiveMinutesButton.setOnClickListener(v -> onMinuteRepeatStart(v));
		minusFiveMinutesButton.setOnClickListener(v -> onMinuteRepeatStop(v));

		// Seeds the header texts; after this they are refreshed only by the announcement
		// runnables.
		dateText.setText(TimeFormat.formatDayLabel(context, toTime(datePicker.getValue()), true, true, false));
		timeText.setText(hourPicker.getValue() + ":" + (minutePicker.getValue() * 5 < 10 ? "0" : "") + minutePicker.getValue() * 5);

		// In Android, setOnClickListener marks a view clickable even with a null listener, so the
		// delegates below clear clickability again.
		dateText.setOnClickListener(null);
		timeText.setOnClickListener(null);

		// Removes the click action and clickable flag from the node so screen readers present the
		// label as plain text rather than a button.
		ViewCompat.setAccessibilityDelegate(dateText, new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);

				info.removeAction(AccessibilityActionCompat.ACTION_CLICK);

				info.setClickable(false);

				host.setClickable(false);
				host.setOnClickListener(null);
			}
		});

		ViewCompat.setAccessibilityDelegate(timeText, new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);

				info.removeAction(AccessibilityActionCompat.ACTION_CLICK);

				info.setClickable(false);

				host.setClickable(false);
				host.setOnClickListener(null);
			}
		});

		// Read by the change listeners and by announce; a null manager disables the announcements.
		accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

		int padding = getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal_large);
		builder.r(view, 0, padding, 0, padding);

		return builder;
	}

	// Methods
	public final sc.b_2 toTime(int pickerValue) {
		// Shifts the index by the centre value 350: index 350 passes 0 to timeBase.R, and index
		// 352 passes 2.
		return timeBase.R(pickerValue - 350);
	}

	public final int timeToIndex(sc.y_2 i) {
		// Inverse of toTime: the K() of the span from timeBase to the given value, plus 350, so an
		// offset of −3 yields index 347.
		return sc.h_2.J(timeBase, new sc.b_2(i)).K() + 350;
	}


    /**
     * Combines the selected day with the hour picker and the minute slot times five, then passes
     * the result through sc.g_2 before returning it. Used by the OK button and by
     * onSaveInstanceState.
     */
    private time.DateTime buildCurrentDateTime() {
        int day = datePicker.getValue();
        sc.b_2 sltDate = toTime(day);
        tc.a_2 df = sltDate.d();

        time.DateTime dtf = new time.DateTime(df.A(), df.m(), df.C(), hourPicker.getValue(), minutePicker.getValue() * 5);

        final sc.g_2 timeZones = sc.g_2.n();
        long lmIsd = timeZones.b(dtf.y(sc.g_2.b).getMillis(), false);
        return new time.DateTime(lmIsd, timeZones);
    }


	private void onDateRepeatStart(View view) {
		datePicker.A(true);
	}

	private void onDateRepeatStop(View view) {
		datePicker.A(false);
	}

	public final void onHourRepeatStart(View view) {
		hourPicker.A(true);
	}

	public final void onHourRepeatStop(View view) {
		hourPicker.A(false);
	}

	public final void onMinuteRepeatStart(View view) {
		minutePicker.A(true);
	}

	public final void onMinuteRepeatStop(View view) {
		minutePicker.A(false);
	}

	public void deliverResult(boolean cancelled, time.DateTime dateTime, boolean departure) {
        // Pending announcements are removed so none fires after the result is posted and the
        // dialog closes.
        handler.removeCallbacks(dateAnnounceRunnable);
        handler.removeCallbacks(timeAnnounceRunnable);
		Bundle res = new Bundle();
		res.putBoolean("RESULT_BUNDLE_CANCELLED", cancelled);
		res.putLong("RESULT_BUNDLE_DATETIME_MILLIS", dateTime.getMillis());
		res.putBoolean("RESULT_BUNDLE_DEPARTURE", departure);
		// Skipped when the fragment is detached; the result is then lost rather than throwing.
		if (getActivity() != null)
			getActivity().getSupportFragmentManager().setFragmentResult(DialogKeys.DATETIME_PICKER_DIALOG_KEY, res);
	}

	/**
	 * Each change cancels the previous pending date announcement and posts a new one 250 ms later.
	 * Changes at 0, 100 and 200 ms therefore produce a single announcement at 450 ms, for the
	 * final value.
	 */
	public NumberPicker.j_2 dateChangeListener = new NumberPicker.j_2() {
        @Override
        public void a(NumberPicker picker, int oldVal, int newVal) {
            valueChanging = true;

            if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                if (dateAnnounceRunnable != null) {
                    handler.removeCallbacks(dateAnnounceRunnable);
                }

                dateAnnounceRunnable = () -> announceDate(picker);

                handler.postDelayed(dateAnnounceRunnable, 250);
            }
        }

        // Speaks the long day label and also writes it into dateText, which otherwise is not
        // refreshed after build.
        public final void announceDate(NumberPicker picker) {
            String sltDateShown = TimeFormat.formatDayLabel(context, toTime(picker.getValue()), true, true, false);
            announce(sltDateShown);
            dateText.setText(sltDateShown);
        }
    };

	/**
	 * Shared by the hour and minute pickers, so a change in either restarts the same 250 ms
	 * countdown for one time announcement.
	 */
	public NumberPicker.j_2 timeChangeListener = new NumberPicker.j_2() {
        @Override
        public void a(NumberPicker picker, int oldVal, int newVal) {
            valueChanging = true;

            if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                if (timeAnnounceRunnable != null) {
                    handler.removeCallbacks(timeAnnounceRunnable);
                }

                timeAnnounceRunnable = () -> announceTime();

                handler.postDelayed(timeAnnounceRunnable, 250);
            }
        }

        public final void announceTime() {
            // Minutes are zero-padded here: hour 8 with slot 1 gives "8:05".
            final String sltTime = hourPicker.getValue() + ":" + (minutePicker.getValue() * 5 < 10 ? "0" : "") + minutePicker.getValue() * 5;
            announce(sltTime);
            timeText.setText(sltTime);
        }
    };

	public final void announce(String text) {
		// A TYPE_ANNOUNCEMENT event carrying the text; it is sent only when a manager was
		// obtained.
		AccessibilityEvent event = AccessibilityEvent.obtain();
		event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
		event.getText().add(text);
		if (accessibilityManager != null) {
			accessibilityManager.sendAccessibilityEvent(event);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back-press or outside-touch cancellation reports the same cancelled result as the cancel
		// button.
		deliverResult(true, TimeConstants.EPOCH, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current picker contents under the default-value key. The rebuilt dialog then
		// restores them, and because the stored millis are nonzero, OK returns the picked value.
		outState.putLong(ARG_DEF_VALUE, buildCurrentDateTime().getMillis());
		outState.putBoolean(ARG_IS_DEP, departureButton.isChecked());
	}

}
