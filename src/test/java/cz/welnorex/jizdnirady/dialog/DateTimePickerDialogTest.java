/*
 * Shows DateTimePickerDialog in a bare FragmentActivity and reads what the dialog sends back as a
 * fragment result under DATETIME_PICKER_DIALOG_KEY. One test steps the date and time with the
 * dialog's buttons, switches to arrival and confirms. The other checks how the time label formats
 * minutes.
 */
package cz.welnorex.jizdnirady.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.DialogKeys;
import cz.welnorex.jizdnirady.R;
import time.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The date and time picked in the dialog reach the screen that asked for them, through the
 * fragment result the departures and connection forms listen to.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

    private static void idle() {
        // Runs pending main-looper work, so showing and dismissing the dialog and delivering the
        // fragment result happen before the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedDateTimeAndArrivalReachTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array, since the listener lambda cannot assign a local variable.
        Bundle[] result = new Bundle[1];
        activity.getSupportFragmentManager().setFragmentResultListener(DialogKeys.DATETIME_PICKER_DIALOG_KEY, activity,
                (key, bundle) -> result[0] = bundle);

        // The start date is two days from today, with only the time of day fixed.
        DateTime start = new DateTime().plusDays(2);
        DateTime defValue = new DateTime(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth(), 10, 20);
        DateTimePickerDialog.newInstance("Departure", defValue, true, true)
                .show(activity.getSupportFragmentManager(), DateTimePickerDialog.TAG);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Starting from 10:20 two days ahead: one day forward, one hour forward and five minutes
        // back give 11:15 three days ahead. Choosing arrival sets the departure flag to false, and
        // button1 is the positive button that sends the result.
        dialog.findViewById(R.id.btn_plus_date).performClick();
        dialog.findViewById(R.id.btn_plus_hour).performClick();
        dialog.findViewById(R.id.btn_minus_five_minutes).performClick();
        dialog.findViewById(R.id.rb_arrival).performClick();
        dialog.findViewById(android.R.id.button1).performClick();
        idle();

        assertNotNull(result[0]);
        assertFalse(result[0].getBoolean("RESULT_BUNDLE_CANCELLED"));
        assertFalse(result[0].getBoolean("RESULT_BUNDLE_DEPARTURE"));
        DateTime picked = new DateTime(result[0].getLong("RESULT_BUNDLE_DATETIME_MILLIS"));
        // The expected moment is rebuilt as today plus three days at 11:15.
        DateTime day = new DateTime().plusDays(3);
        assertEquals(new DateTime(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth(), 11, 15).getMillis(), picked.getMillis());
    }

    @Test
    public void theTimeLabelShowsMinutesWithTwoDigits() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DateTime start = new DateTime().plusDays(2);
        DateTimePickerDialog.newInstance("Departure", new DateTime(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth(), 8, 5), true, true)
                .show(activity.getSupportFragmentManager(), DateTimePickerDialog.TAG);
        idle();

        // A start at 8:05 shows as "8:05": the hour has no leading zero, while the minutes always
        // have two digits.
        assertEquals("8:05", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_time)).getText().toString());
    }
}
