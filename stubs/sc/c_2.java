/*
 * Unlike Joda-Time's DateTime, instances are not org.joda.time.DateTime objects.
 */
package sc;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;

/** Joda-Time's DateTime under a shrunk name; see time.DateTime. */
public class c_2 extends tc.c_2 {

	public c_2() {
		super();
	}

	public c_2(long millis) {
		super(millis);
	}

	public c_2(long millis, DateTimeZone zone) {
		super(millis, zone);
	}

	public c_2(long millis, Chronology chronology) {
		super(millis, chronology);
	}

	public c_2(Object instant) {
		super(instant);
	}

	public c_2(int year, int month, int day, int hour, int minute) {
		super(year, month, day, hour, minute);
	}

	public c_2(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second);
	}
}
