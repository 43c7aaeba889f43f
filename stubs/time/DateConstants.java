package time;

import org.joda.time.DateTimeZone;

/** The date-time that stands for "none": the epoch in UTC, as app.util.TimeConstants.EPOCH. */
public abstract class DateConstants {

	public static final DateTimeValue EMPTY = new DateTimeValue(0L, DateTimeZone.UTC);

	public static final DateTimeValue EMPTY_DATE = EMPTY, NONE = EMPTY, DEFAULT_DATE = EMPTY;
}
