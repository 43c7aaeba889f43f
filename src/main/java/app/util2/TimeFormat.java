/*
 * Formats clock times, day labels, delays and relative times for the UI, and answers date
 * questions such as whether two instants fall on the same day in Prague time. It keeps shared
 * static state: fixed formatters, a Prague TimeZone, locale-dependent formatters that updateLocale
 * rebuilds when the configuration locale changes, and today, yesterday and tomorrow ranges set by
 * initRanges. formatDayLabel calls initRanges and updateLocale before reading that state. The
 * relative and history formatters are built on formatDayPart, formatAtTime and formatClockTime,
 * and isMidnight decides when "24:00" is shown and which day a label uses.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import app.util.ObjectUtils;
import app.util.TimeConstants;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.style.CustomHtml;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class TimeFormat extends TimeConstants {
    /**
     * Shared formatters with the default locale and time zone, unlike formatPatternInLocale and
     * isSameDay, which work in Prague time.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    /**
     * Always two decimals, so 12.5 formats as "12.50"; the decimal separator follows the default
     * locale.
     */
    public static final DecimalFormat priceFormat = new DecimalFormat("0.00");

    public static final TimeZone pragueTimeZone = TimeZone.getTimeZone("Europe/Prague");

    /**
     * Set only by updateLocale, together with the three formatters below, so all four are null
     * until its first call.
     */
    public static Locale currentLocale;
    public static SimpleDateFormat timeFormatShort;
    public static SimpleDateFormat timeFormatLong;
    public static SimpleDateFormat dateWithYearFormat;
    /**
     * Set by initRanges. formatDayLabel tests them in the order today, yesterday, tomorrow.
     */
    public static sc.o_2 todayRange;
    public static sc.o_2 yesterdayRange;
    public static sc.o_2 tomorrowRange;

    static {
        // Fills the range fields at class load, so they are non-null from then on.
        initRanges();
    }

    /**
     * Builds the three ranges from a new sc.b_2 and its R and Q results, but only when
     * ObjectUtils.equalsNullSafe reports todayRange unequal to that value. formatDayLabel and
     * formatDelay call it again before they use the ranges.
     */
    public static void initRanges() {
        sc.b_2 todayDateTime = new sc.b_2();
        if (!ObjectUtils.equalsNullSafe(todayRange, todayDateTime)) {
            todayRange = new sc.o_2(todayDateTime, todayDateTime.R(1));
            yesterdayRange = new sc.o_2(todayDateTime.Q(1), todayDateTime);
            tomorrowRange = new sc.o_2(todayDateTime.R(1), todayDateTime.R(2));
        }
    }

    /**
     * Removes the space before unit suffixes: "1 h 20 min" gives "1h 20min" and "5 km" gives
     * "5km". Every " m" is affected, so any word that starts with m after a space is joined to the
     * word before it.
     */
    public static String shortenUnits(String text) {
        return text.replace(" h", "h").replace(" m", "m").replace(" km", "km");
    }


    /**
     * Reads the configuration locale, falling back first to the default and then to English, and
     * rebuilds the formatters under the class lock only when the locale differs from
     * currentLocale. The patterns come from string resources, and the formatters use
     * SimpleDateFormat's default locale.
     */
    public static void updateLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) locale = Locale.getDefault();
        if (locale == null) locale = Locale.ENGLISH; // fallback
        if (!ObjectUtils.equalsNullSafe(currentLocale, locale)) {
            synchronized (TimeFormat.class) {
                currentLocale = locale;
                timeFormatShort = new SimpleDateFormat(context.getResources().getString(R.string.time_format));
                timeFormatLong = new SimpleDateFormat(context.getResources().getString(R.string.date_with_year_format));
                dateWithYearFormat = new SimpleDateFormat(context.getResources().getString(R.string.date_with_year_format));
            }
        }
    }

    /**
     * True only when arrivalOrExit is set and time.v() returns 0, so it is always false when
     * arrivalOrExit is false.
     */
    public static boolean isMidnight(Context context, sc.w_2 time, boolean arrivalOrExit) {
        return arrivalOrExit && time.v() == 0;
    }

    /**
     * True only when diff.o() exceeds 10. When duration.l(zeroTime) is false, diff is built from
     * 0L instead of from the two times.
     */
    public static boolean isLongDuration(time.DateTime duration) {
        time.DateTime zeroTime = new time.DateTime().p0(0).o0(0);
        sc.i diff;
        if (duration.l(zeroTime)) {
            diff = new sc.i(duration, zeroTime);
        } else {
            diff = new sc.i(0L);
        }
        return diff.o() > 10L;
    }

    /**
     * Plain Euclidean distance in the units of the inputs: (0,0) to (3,4) gives 5.0. Math.hypot
     * avoids overflow in the intermediate squares.
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Any RuntimeException during formatting is printed and replaced by the current time's
     * Date.toString(), whose layout differs from dd.MM.yyyy. Callers therefore always get a
     * non-null string.
     */
    public static String formatDate(Date date) {
        String result = null;
        try {
            result = dateFormat.format(date);
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = new Date(System.currentTimeMillis()).toString();
        }
        return result;
    }

    /**
     * Same fallback as formatDate, using the date-and-time pattern.
     */
    public static String formatDateTime(Date date) {
        String result = null;
        try {
            result = dateTimeFormat.format(date);
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = new Date(System.currentTimeMillis()).toString();
        }
        return result;
    }

    /**
     * Order matters: "min." is replaced before "min", so "5 min." becomes "5 m" rather than "5
     * m.", and "2 hours" becomes "2 h".
     */
    public static String shortenAbbrev(String text) {
        return text.replace("hours", "h")
                .replace("min.", "m")
                .replace("hod", "h")
                .replace("min", "m");
    }

    /**
     * Uses the default locale, Prague time and "?" as the fallback.
     */
    public static String formatPattern(Date date, String pattern) {
        return formatPatternWithFallback(date, pattern, "?");
    }

    public static String formatPatternWithFallback(Date date, String pattern, String fallback) {
        return formatPatternInLocale(date, pattern, Locale.getDefault(), fallback);
    }

    /**
     * Returns fallback for a null date or a null or empty pattern. Each call builds a new
     * SimpleDateFormat in the given locale set to Prague time, so the output does not depend on
     * the device's zone. An IllegalArgumentException while formatting also yields fallback.
     */
    public static String formatPatternInLocale(Date date, String pattern, Locale locale, String fallback) {
        if (date == null || TextUtils.isEmpty(pattern)) return fallback;

        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(pragueTimeZone);
        try {
            return format.format(date.getTime());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Converts through getMillis into a Date and formats it with formatPattern, so Prague time and
     * the "?" fallback apply.
     */
    public static String formatInstant(time.DateTime dt, String pattern) {
        return formatPattern(new Date(dt.getMillis()), pattern);
    }

    /**
     * Returns "24:00" when isMidnight holds; otherwise returns dt.E("dd.MM.yyyy H:mm"). When
     * prefixed is set and dt.F() is below 10, U+2007 (the figure space, as wide as a digit) is put
     * in front.
     */
    public static String formatTime(Context context, sc.w_2 dt, boolean arrivalOrExit, boolean prefixed) {
        boolean isMidnight = isMidnight(context, dt, arrivalOrExit);
        if (isMidnight) return "24:00";
        String value = dt.E("dd.MM.yyyy H:mm");
        return prefixed && dt.F() < 10 ? "\u2007" + value : value;
    }

    /**
     * Joins the day part and the at-time part with a space, computing isMidnight once for both.
     */
    public static String formatDateAndTime(Context context, sc.w_2 dateTime, boolean arrivalOrExit, boolean includeYear, boolean onIncludesDate, boolean inverted) {
        boolean isMidnight = isMidnight(context, dateTime, arrivalOrExit);
        return formatDayPart(context, dateTime, includeYear, onIncludesDate, inverted, isMidnight)
                + " " + formatAtTime(context, dateTime, arrivalOrExit, isMidnight);
    }

    /**
     * On midnight the label is built from time.d().S(1) instead of from time. The booleans are
     * passed on by position: onIncludesDate becomes formatDayLabel's useRelativeDays, and nonToday
     * becomes its onIncludesDate.
     */
    public static String formatDayPart(Context context, sc.w_2 time, boolean includeYear, boolean onIncludesDate, boolean nonToday, boolean isMidnight) {
        if (isMidnight) {
            time = time.d().S(1);
        }
        return formatDayLabel(context, time, includeYear, onIncludesDate, nonToday);
    }

    /**
     * For the listed time.F() values the at_time_long word is always used. For other values it is
     * used only on midnight, and at_time_short otherwise. The clock text follows after a space and
     * makes its own isMidnight check.
     */
    public static String formatAtTime(Context context, sc.w_2 time, boolean arrivalOrExit, boolean isMidnight) {
        StringBuilder builder = new StringBuilder();
        switch (time.F()) {
            case 2:
            case 3:
            case 4:
            case 12:
            case 13:
            case 14:
            case 20:
            case 21:
            case 22:
            case 23:
                builder.append(context.getString(R.string.at_time_long));
                builder.append(" ").append(formatClockTime(context, time, arrivalOrExit));
                return builder.toString();
        }
        builder.append(context.getString(isMidnight ? R.string.at_time_long : R.string.at_time_short));
        builder.append(" ").append(formatClockTime(context, time, arrivalOrExit));
        return builder.toString();
    }

    /**
     * A null input gives new time.DateTime() without truncation. Seconds and milliseconds are zeroed
     * through a Calendar in the default zone.
     */
    public static time.DateTime truncateSeconds(time.DateTime date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date.B());
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            return new time.DateTime(cal.getTime());
        }
        return new time.DateTime();
    }

    /**
     * initRanges and updateLocale must run first, because timeFormatShort and timeFormatLong stay
     * null until updateLocale has been called. With useRelativeDays, a time inside the today,
     * yesterday or tomorrow range returns only that word, without a date. Otherwise time.h() from
     * 1 to 7 picks the Monday to Sunday strings, using the on_ forms when onIncludesDate is set.
     * includeYear picks the full strings and timeFormatLong; without it, the _short strings and
     * timeFormatShort are used. Any other h() value throws NotImplementedException.
     */
    public static String formatDayLabel(Context context, sc.w_2 time, boolean includeYear, boolean useRelativeDays, boolean onIncludesDate) {
        initRanges();
        updateLocale(context);
        SimpleDateFormat timeFormat = includeYear ? timeFormatLong : timeFormatShort;
        if (useRelativeDays) {
            if (todayRange.e(time)) {
                return context.getString(R.string.today);
            } else if (yesterdayRange.e(time)) {
                return context.getString(R.string.yesterday);
            } else if (tomorrowRange.e(time)) {
                return context.getString(R.string.tomorrow);
            }
        }
        String onClause;
        if (onIncludesDate) {
            switch (time.h()) {
                case 1:
                    onClause = context.getString(includeYear ? R.string.on_monday : R.string.on_monday_short);
                    break;
                case 2:
                    onClause = context.getString(includeYear ? R.string.on_tuesday : R.string.on_tuesday_short);
                    break;
                case 3:
                    onClause = context.getString(includeYear ? R.string.on_wednesday : R.string.on_wednesday_short);
                    break;
                case 4:
                    onClause = context.getString(includeYear ? R.string.on_thursday : R.string.on_thursday_short);
                    break;
                case 5:
                    onClause = context.getString(includeYear ? R.string.on_friday : R.string.on_friday_short);
                    break;
                case 6:
                    onClause = context.getString(includeYear ? R.string.on_saturday : R.string.on_saturday_short);
                    break;
                case 7:
                    onClause = context.getString(includeYear ? R.string.on_sunday : R.string.on_sunday_short);
                    break;
                default:
                    throw new Exceptions.NotImplementedException();
            }
        } else {
            switch (time.h()) {
                case 1:
                    onClause = context.getString(includeYear ? R.string.monday : R.string.monday_short);
                    break;
                case 2:
                    onClause = context.getString(includeYear ? R.string.tuesday : R.string.tuesday_short);
                    break;
                case 3:
                    onClause = context.getString(includeYear ? R.string.wednesday : R.string.wednesday_short);
                    break;
                case 4:
                    onClause = context.getString(includeYear ? R.string.thursday : R.string.thursday_short);
                    break;
                case 5:
                    onClause = context.getString(includeYear ? R.string.friday : R.string.friday_short);
                    break;
                case 6:
                    onClause = context.getString(includeYear ? R.string.saturday : R.string.saturday_short);
                    break;
                case 7:
                    onClause = context.getString(includeYear ? R.string.sunday : R.string.sunday_short);
                    break;
                default:
                    throw new Exceptions.NotImplementedException();
            }
        }

        // An empty weekday string leaves just the formatted date, with no leading space.
        return onClause.length() > 0 ? onClause + " " + timeFormat.format(new sc.p_2(time.A(), time.m(), time.C()).t()) : timeFormat.format(new sc.p_2(time.A(), time.m(), time.C()).t());
    }

    public static String formatYear(sc.w_2 time) {
        return time.E("yyyy");
    }

    public static String formatShortDate(sc.w_2 time) {
        return time.E("d.M.yyyy");
    }

    /**
     * From 360 up, the text is a day label and clock time for new time.DateTime().U(delayMinutes).
     * Below 360 it is before_time plus hours and minutes: 135 gives before_time, "2", hour_abbrev,
     * "15", minute_abbrev, and 120 gives no minute part and no trailing space. Zero or a negative
     * value leaves only before_time and a space.
     */
    public static String formatDelay(Context context, int delayMinutes) {
        StringBuilder builder = new StringBuilder();
        if (delayMinutes >= 360) {
            initRanges();
            time.DateTime arrivalTime = new time.DateTime().U(delayMinutes);
            builder.append(formatDayLabel(context, arrivalTime, false, true, true));
            builder.append(" ");
            builder.append(formatClockTime(context, arrivalTime, false));
        } else {
            builder.append(context.getString(R.string.before_time));
            builder.append(" ");
            if (delayMinutes >= 60) {
                builder.append(delayMinutes / 60);
                builder.append(" ");
                builder.append(context.getString(R.string.hour_abbrev));
                if (delayMinutes % 60 != 0) {
                    builder.append(" ");
                }
            }
            if (delayMinutes % 60 > 0) {
                builder.append(delayMinutes % 60);
                builder.append(" ");
                builder.append(context.getString(R.string.minute_abbrev));
            }
        }
        return builder.toString();
    }

    /**
     * @param history ticket date time
     */
    public static String formatHistoryTime(Context context, time.DateTime history) {
        time.DateTime zeroTime = new time.DateTime().p0(0).o0(0);
        history = history.p0(0).o0(0);
        sc.i diff = new sc.i(history, zeroTime);
        if (diff.o() >= 0 && diff.o() < 360) {
            if (diff.o() == 0) {
                return context.getString(R.string.tickets_history_actualize_now);
            }
            if (diff.o() < 60) {
                return context.getString(R.string.before_time) + " " + diff.o() + " " + context.getString(R.string.minute_abbrev);
            }
            if (diff.o() % 60 == 0) {
                return context.getString(R.string.before_time) + " " + diff.o() / 60 + " " + context.getString(R.string.hour_abbrev);
            } else {
                return context.getString(R.string.before_time) + " " + diff.o() / 60 + " " + context.getString(R.string.hour_abbrev)
                        + " " + diff.o() % 60 + " " + context.getString(R.string.minute_abbrev);
            }
        } else {
            // byArrival is false, so isMidnight is always false here, and neither the 24:00 form
            // nor the day shift occurs.
            boolean byArrival = false;
            boolean isMidnight = isMidnight(context, history, byArrival);
            return formatDayPart(context, history, false, true, true, isMidnight)
                    + " " + formatAtTime(context, history, byArrival, isMidnight);
        }
    }

    /**
     * Same as formatRelativeTimeFull with isFromStart false, so the threshold is 360.
     */
    public static String formatRelativeTime(Context context, sc.w_2 time, boolean arrivalOrExit, sc.o_2 retention, boolean nonToday, boolean inWord) {
        return formatRelativeTimeFull(context, time, arrivalOrExit, retention, nonToday, inWord, false);
    }

    /**
     * The difference runs from now to time, the reverse of formatHistoryTime. A value that is
     * non-negative and below the threshold (30 when isFromStart is set, otherwise 360), with
     * nonToday false, reads as in_time plus hours and minutes, or as now at 0. With isFromStart
     * set, 45 is past the threshold. Otherwise the day part uses inWord as its relative-days
     * switch and the on_ weekday forms, and the at-time part follows it.
     */
    public static String formatRelativeTimeFull(Context context, sc.w_2 time, boolean arrivalOrExit, sc.o_2 retention, boolean nonToday, boolean inWord, boolean isFromStart) {
        time.DateTime zeroTime = new time.DateTime().p0(0).o0(0);
        sc.i diff = new sc.i(zeroTime, time);
        int threshold = isFromStart ? 30 : 360;
        if (diff.o() >= 0 && diff.o() < threshold && !nonToday) {
            if (diff.o() == 0) {
                return context.getString(R.string.now);
            }
            if (diff.o() < 60) {
                return context.getString(R.string.in_time) + " " + diff.o() + " " + context.getString(R.string.minute_abbrev);
            }
            if (diff.o() % 60 == 0) {
                return context.getString(R.string.in_time) + " " + diff.o() / 60 + " " + context.getString(R.string.hour_abbrev);
            } else {
                return context.getString(R.string.in_time) + " " + diff.o() / 60 + " " + context.getString(R.string.hour_abbrev)
                        + " " + diff.o() % 60 + " " + context.getString(R.string.minute_abbrev);
            }
        } else {
            boolean isMidnight = isMidnight(context, time, arrivalOrExit);
            String clockText = formatDayPart(context, time, false, inWord, true, isMidnight);
            StringBuilder builder = new StringBuilder();
            // draw red date-times differently
            if (retention != null && !retention.e(time)) {
                int color = context.getResources().getColor(R.color.red_2);
                String s = CustomHtml.wrapColor(clockText, color);
                builder.append(s);
            } else {
                builder.append(clockText);
            }
            return builder.append(" ")
                    .append(formatAtTime(context, time, arrivalOrExit, isMidnight))
                    .toString();
        }
    }

    /**
     * Clock text only, without the figure-space prefix.
     */
    public static String formatClockTime(Context context, sc.w_2 time, boolean arrivalOrExit) {
        return formatClock(context, time, arrivalOrExit, false);
    }

    /**
     * Like formatTime but returns time.E("H:mm"): "24:00" on midnight, with a leading U+2007 when
     * zeroPrefixed is set and time.F() is below 10.
     */
    public static String formatClock(Context context, sc.w_2 time, boolean arrivalOrExit, boolean zeroPrefixed) {
        boolean isMidnight = isMidnight(context, time, arrivalOrExit);
        if (isMidnight) return "24:00";
        String value = time.E("H:mm");
        return zeroPrefixed && time.F() < 10 ? "\u2007" + value : value;
    }

    /**
     * Compares the date with the moment of the call by Prague calendar day.
     */
    public static boolean isToday(Date date) {
        Date now = new Date();
        return isSameDay(now, date);
    }

    /**
     * A null on either side gives false. Both dates are rendered as yyyyMMdd in Prague time and
     * compared as strings, so two instants count as the same day exactly when they share a Prague
     * calendar date, whatever the device's zone.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null)
            return false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        formatter.setTimeZone(pragueTimeZone);
        String date1str = formatter.format(date1);
        String date2str = formatter.format(date2);
        return date1str.equals(date2str);
    }

    /**
     * False on midnight, whose clock text is "24:00". Otherwise true when time.F() is below 10,
     * the same cases in which formatClock adds the figure space.
     */
    public static boolean isEarlyHour(Context context, sc.w_2 time, boolean arrivalOrExit) {
        boolean isMidnight = isMidnight(context, time, arrivalOrExit);
        if (isMidnight) return false;
        return time.F() < 10;
    }

}
