/*
 * Unlike Joda-Time's DateTime, instances are not org.joda.time.DateTime objects.
 */
package tb;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;

/** Joda-Time's DateTime under a shrunk name; see time.DateTime. */
public class c extends tb.DateTime {

	public c() {
		super();
	}

	public c(long millis) {
		super(millis);
	}

	public c(long millis, DateTimeZone zone) {
		super(millis, zone);
	}

	public c(long millis, Chronology chronology) {
		super(millis, chronology);
	}

	public c(Object instant) {
		super(instant);
	}

	public c(int year, int month, int day, int hour, int minute) {
		super(year, month, day, hour, minute);
	}

	public c(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second);
	}
}
