package fc;

import org.joda.time.DateTimeZone;

/** Joda-Time's DateTime under another shrunk name; see time.DateTime. */
public class q_2 extends time.DateTime {

	public q_2(long millis, DateTimeZone zone) {
		super(millis, zone);
	}

	public q_2(int year, int month, int day, int hour, int minute) {
		super(year, month, day, hour, minute);
	}
}
