/*
 * Unlike Joda-Time's DateTime, instances are not org.joda.time.DateTime objects.
 */
package tb;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;

/** Joda-Time's DateTime under a shrunk name; see time.DateTime. */
public class DateTime extends sc.c_2 {

	public DateTime() {
		super();
	}

	public DateTime(long millis) {
		super(millis);
	}

	public DateTime(long millis, DateTimeZone zone) {
		super(millis, zone);
	}

	public DateTime(long millis, Chronology chronology) {
		super(millis, chronology);
	}

	public DateTime(Object instant) {
		super(instant);
	}

	public DateTime(int year, int month, int day, int hour, int minute) {
		super(year, month, day, hour, minute);
	}

	public DateTime(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second);
	}
}
