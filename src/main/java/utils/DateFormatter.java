package utils;

import android.content.Context;

import org.joda.time.ReadableInstant;

import app.util2.TimeFormat;
import cz.welnorex.jizdnirady.lib.utils.TimeUtils;
import time.Clock;
import time.DateConstants;

/**
 * The date and time texts of the journey screens, under the names those screens call them by;
 * the wording is TimeFormat's. arrivalOrExit makes midnight print as 24:00.
 */
public abstract class DateFormatter {

    /** Clock time, e.g. "7:05"; zeroPrefixed puts a figure space before one-digit hours. */
    public static String format(sc.w_2 time, boolean arrivalOrExit, boolean zeroPrefixed) {
        return TimeFormat.formatClock(null, time, arrivalOrExit, zeroPrefixed);
    }

    public static String formatTime(sc.w_2 time, boolean arrivalOrExit, boolean zeroPrefixed) {
        return format(time, arrivalOrExit, zeroPrefixed);
    }

    /** Date and clock time, e.g. "12.03.2025 7:05". */
    public static String formatTime(Context context, sc.w_2 time, boolean arrivalOrExit, boolean prefixed) {
        return TimeFormat.formatTime(context, time, arrivalOrExit, prefixed);
    }

    /**
     * "in 25 min" while the time is less than 6 hours (30 minutes with fromStart) ahead, else the
     * day and time; the day is drawn red when range is given and the time lies outside it.
     */
    public static String formatDateTime(Context context, sc.w_2 time, boolean arrivalOrExit, sc.o_2 range,
            boolean notRelative, boolean onWording, boolean fromStart) {
        return TimeFormat.formatRelativeTimeFull(context, time, arrivalOrExit, range, notRelative, onWording, fromStart);
    }

    public static String format(Context context, sc.w_2 time, boolean arrivalOrExit, sc.o_2 range,
            boolean notRelative, boolean onWording, boolean fromStart) {
        return formatDateTime(context, time, arrivalOrExit, range, notRelative, onWording, fromStart);
    }

    /** The day ("today", "on Monday 12.3.") and, with withTime, the clock time after it. */
    public static String format(Context context, sc.w_2 time, boolean arrivalOrExit, boolean withTime) {
        return withTime ? TimeFormat.formatDateAndTime(context, time, arrivalOrExit, false, true, true)
                : TimeFormat.formatDayLabel(context, time, false, true, true);
    }

    public static boolean isPast(ReadableInstant time) {
        return time.isBefore(Clock.INSTANCE.now());
    }

    public static boolean isInPast(ReadableInstant time) {
        return isPast(time);
    }

    /** No time: null or one of the markers that stand for none. */
    public static boolean isMissing(ReadableInstant time) {
        return time == null || time.getMillis() == DateConstants.EMPTY.getMillis()
                || time.getMillis() == TimeUtils.INVALID_DATE_TIME.getMillis();
    }
}
