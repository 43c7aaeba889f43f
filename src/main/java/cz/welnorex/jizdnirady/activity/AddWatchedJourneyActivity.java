/*
 * Lets the user pick, for the watched journey passed in the intent, a notice time before departure
 * and one before arrival, plus two check boxes. Picker labels are built from the minute arrays,
 * and the arrival choices are cut down to those shorter than the longest train span of the
 * journey. Initial picker positions come from saved instance state, else from stored settings,
 * else index 3, always clamped to the picker range. The two buttons get
 * AddWatchedJourneyClickListener with codes 0 and 1. On Android 12 and later, when a settings flag
 * bit is set and exact alarms cannot be scheduled, a dialog fragment is added.
 */
package cz.welnorex.jizdnirady.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellenor.roboto.RobotoCheckBox;

import core.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.db.WatchedJourneysDb;
import cz.welnorex.jizdnirady.dialog.ScheduleExactAlarmsDialog;

import android.widget.NumberPicker;
import settings.AppSettings;

import java.util.ArrayList;

public class AddWatchedJourneyActivity extends BaseActivity {

	/**
	 * Departure picker index selects an entry here. Multiples of 60 are labelled in hours, so 60 *
	 * 3 shows as "3", and index 3 means 20 minutes.
	 */
	public static final int[] departureMinuteOptions = new int[] { 5, 10, 15, 20, 30, 45, 60, 60 * 2, 60 * 3, 60 * 4 };
	/**
	 * Only entries strictly below the longest train span are offered. The value 0 gets the "never"
	 * label.
	 */
	public static final int[] arrivalMinuteOptions = new int[] { 0, 1, 2, 3, 5, 7, 10, 15 };

	public AppState preferences;
	public View cancelButton;
	public View okButton;
	public NumberPicker departurePicker;
	public NumberPicker arrivalPicker;
	public RobotoCheckBox showNowCheckBox;
	public RobotoCheckBox forAllDeparturesCheckBox;

	/**
	 * Read from the intent extra in onCreate; the activity finishes when it is missing.
	 */
	public WatchedJourneysDb.WatchedJourney watchedJourney = null;
	public String[] departureLabels;
	public String[] arrivalLabels;
	/**
	 * Arrival options that survived the span filter. The arrival picker index maps into this list,
	 * not into arrivalMinuteOptions.
	 */
	public final ArrayList<Integer> arrivalMinutes = new ArrayList<Integer>();

	@Override
	public final String getScreenName() { return "NotificationSetUp"; }

	/**
	 * The extra key is the class name, matching the lookup in onCreate.
	 */
	public static Intent createIntent(Context context, WatchedJourneysDb.WatchedJourney watchedJourney) {
		return new Intent(context, AddWatchedJourneyActivity.class).putExtra(AddWatchedJourneyActivity.class.getName(), watchedJourney);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.preferences = AppHolder.appState;
		setTheme(preferences.getThemeResId(true));
		setContentView(R.layout.add_watched_journey_activity);
		setTitle(getResources().getString(R.string.add_watched_journey_title));

		cancelButton = findViewById(R.id.btn_cancel);
		okButton = findViewById(R.id.btn_ok);
		departurePicker = (NumberPicker) findViewById(R.id.np_departure);
		arrivalPicker = (NumberPicker) findViewById(R.id.np_arrival);
		showNowCheckBox = (RobotoCheckBox) findViewById(R.id.chb_show_now);
		forAllDeparturesCheckBox = (RobotoCheckBox) findViewById(R.id.chb_for_all_dep);

		applyInsetsToView(findViewById(R.id.dialog_button_panel));

		// A missing journey ends the activity before the pickers get ranges or labels.
		watchedJourney = getIntent().getParcelableExtra(AddWatchedJourneyActivity.class.getName());
		if (watchedJourney == null) {
			finish();
			return;
		}

		// Spocitani max arrivalMinutes
		long maxDelay = 0;
		for (final CrwsConnections.CrwsConnectionTrainInfo ti : watchedJourney.getInfo().getTrains()) {
			// Each train's second date-time value minus its first is divided by 1000 and then by
			// 60. For example, a difference of 1800000 gives 30. The largest result is kept.
			long delay = (ti.getDateTime2().a - ti.getDateTime1().a) / 1000 / 60;
			if (delay > maxDelay) {
				maxDelay = delay;
			}
		}
		// With maxDelay 12, the options 0, 1, 2, 3, 5, 7 and 10 are kept and 15 is dropped.
		for (int o : arrivalMinuteOptions) {
			if (o < maxDelay) {
				arrivalMinutes.add(o);
			}
		}
		// This covers maxDelay 0 (no trains or zero spans), because 0 < 0 is false and the list
		// would otherwise be empty, leaving the picker with max -1.
		if (arrivalMinutes.isEmpty()) {
			arrivalMinutes.add(0);
		}

		departureLabels = new String[departureMinuteOptions.length];
		for (int i = 0; i < departureMinuteOptions.length; ++i) {
			int m = departureMinuteOptions[i];
			if (m == 0) {
				departureLabels[i] = getString(R.string.add_watched_journey_never);
			} else if ((m % 60) != 0) {
				departureLabels[i] = getString(R.string.add_watched_journey_min).replace("^s^", String.valueOf(m));
			} else {
				departureLabels[i] = getString(R.string.add_watched_journey_hour).replace("^s^", String.valueOf(m / 60));
			}
		}
		departurePicker.setMinValue(0);
		departurePicker.setMaxValue(departureLabels.length - 1);
		departurePicker.setDisplayedValues(departureLabels);
		departurePicker.setWrapSelectorWheel(false);

		arrivalLabels = new String[arrivalMinutes.size()];
		for (int i = 0; i < arrivalMinutes.size(); ++i) {
			int m = arrivalMinutes.get(i);
			if (m == 0) {
				arrivalLabels[i] = getString(R.string.add_watched_journey_never);
			} else if ((m % 60) != 0) {
				arrivalLabels[i] = getString(R.string.add_watched_journey_min).replace("^s^", String.valueOf(m));
			} else {
				arrivalLabels[i] = getString(R.string.add_watched_journey_hour).replace("^s^", String.valueOf(m));
			}
		}
		arrivalPicker.setMinValue(0);
		// This is at least 0, because arrivalMinutes always holds one entry.
		arrivalPicker.setMaxValue(arrivalMinutes.size() - 1);
		arrivalPicker.setDisplayedValues(arrivalLabels);
		arrivalPicker.setWrapSelectorWheel(false);

		if (savedInstanceState != null) {
			// Restored indices are clamped so they never exceed the picker maximum.
			departurePicker.setValue(Math.min(savedInstanceState.getInt(getClass().getName() + "departure"), departurePicker.getMaxValue()));
			arrivalPicker.setValue(Math.min(savedInstanceState.getInt(getClass().getName() + "arrival"), arrivalPicker.getMaxValue()));
			showNowCheckBox.setChecked(savedInstanceState.getBoolean(getClass().getName() + "showNow"));
			forAllDeparturesCheckBox.setChecked(savedInstanceState.getBoolean(getClass().getName() + "forAllDep"));
		} else {
			// Stored settings hold picker indices, and -1 means nothing stored. The fallback index
			// 3 is 20 minutes for departure.
			if (preferences.getSettings().addWatchedJourneyDeparture != -1) {
				departurePicker.setValue(Math.min(preferences.getSettings().addWatchedJourneyDeparture, departurePicker.getMaxValue()));
			} else {
				departurePicker.setValue(Math.min(3, departurePicker.getMaxValue()));
			}
			if (preferences.getSettings().addWatchedJourneyArrival != -1) {
				// A stored arrival index past the shortened list falls back to the last available
				// option. For example, a stored 5 with four options selects index 3.
				if (arrivalPicker.getMaxValue() >= preferences.getSettings().addWatchedJourneyArrival) {
					arrivalPicker.setValue(preferences.getSettings().addWatchedJourneyArrival);
				} else {
					arrivalPicker.setValue(arrivalPicker.getMaxValue());
				}
			} else {
				// Index 3 is 3 minutes when there are at least four arrival options; otherwise the
				// last one is used.
				arrivalPicker.setValue(Math.min(3, arrivalPicker.getMaxValue()));
			}
			if (preferences.getSettings().addWatchedJourneyShowNow != -1) {
				// Only the stored value 1 checks the box. Any other value apart from -1 leaves it
				// unchecked.
				showNowCheckBox.setChecked(preferences.getSettings().addWatchedJourneyShowNow == 1);
			} else {
				showNowCheckBox.setChecked(false);
			}
		}

		cancelButton.setOnClickListener(new AddWatchedJourneyClickListener(this, 0));
		okButton.setOnClickListener(new AddWatchedJourneyClickListener(this, 1));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			AppSettings settings = preferences.getSettings();
			boolean exactAlarmFlagSet;
			// The flag is read while holding the settings object's monitor.
			synchronized (settings) {
				exactAlarmFlagSet = (settings.flags & 0x10000) != 0;
			}
			// Offer the exact-alarm permission dialog when the permission is missing
			if (exactAlarmFlagSet) {
				AlarmManager alarmManager = ContextCompat.getSystemService(this, AlarmManager.class);
				// The dialog is only added when the AlarmManager exists and reports that exact
				// alarms cannot be scheduled. commitAllowingStateLoss avoids an exception if state
				// was already saved.
				if (alarmManager != null && !com.albedor.threeds.sdk.infrastructure.ExactAlarms.canSchedule(alarmManager)) {
					ScheduleExactAlarmsDialog newFragment = new ScheduleExactAlarmsDialog();
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(newFragment, "ScheduleExactAlarmsDialog");
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys are the class name plus a suffix, and must match the reads in onCreate.
		outState.putInt(getClass().getName() + "departure", departurePicker.getValue());
		outState.putInt(getClass().getName() + "arrival", arrivalPicker.getValue());
		outState.putBoolean(getClass().getName() + "showNow", showNowCheckBox.isChecked());
		outState.putBoolean(getClass().getName() + "forAllDep", forAllDeparturesCheckBox.isChecked());
	}
}
