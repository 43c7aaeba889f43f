package time;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;

/** Joda-Time's DateTime under a shrunk name; see time.DateTime. */
public final class DateTimeValue extends org.b.a.c_2 {

	public DateTimeValue() {
		super();
	}

	public DateTimeValue(long millis) {
		super(millis);
	}

	public DateTimeValue(long millis, DateTimeZone zone) {
		super(millis, zone);
	}

	public DateTimeValue(long millis, Chronology chronology) {
		super(millis, chronology);
	}

	public DateTimeValue(Object instant) {
		super(instant);
	}

	public DateTimeValue(int year, int month, int day, int hour, int minute) {
		super(year, month, day, hour, minute);
	}

	public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second);
	}
}
