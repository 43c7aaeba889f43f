package app.util2;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.CalendarContract;

import time.DateTime;

/**
 * Intents handed to other apps: a new calendar event, and the flags that PendingIntents need on
 * each Android version.
 */
public class CalendarIntentFactory {

    /**
     * Adds FLAG_IMMUTABLE, or FLAG_MUTABLE when mutable is set, where the Android version knows
     * them (API 23 and 31); from API 31 one of the two is required.
     */
    public static int getPendingIntentFlags(int flags, boolean mutable) {
        if (mutable) {
            return Build.VERSION.SDK_INT >= 31 ? flags | PendingIntent.FLAG_MUTABLE : flags;
        }
        return Build.VERSION.SDK_INT >= 23 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /**
     * An intent that opens a calendar app's new-event screen filled with the given event.
     */
    public static Intent createEventIntent(Resources res, String title, String location, DateTime startTime, DateTime endTime) {
        return new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getMillis());
    }
}
