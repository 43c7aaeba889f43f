package com.albedor.threeds.sdk.infrastructure;

import android.app.AlarmManager;
import android.os.Build;

/**
 * Outlined platform call of the app (AddWatchedJourneyActivity): whether exact alarms may be set.
 */
public class ExactAlarms {

    public static boolean canSchedule(AlarmManager alarmManager) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
    }
}
