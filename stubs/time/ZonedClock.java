package time;

import java.util.Date;

import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;

/**
 * Stands in for a Joda-Time DateTime in a given zone, under the name and members the ticket views
 * use for their clock (second of minute, start of the day, formatting); joda-time does the work.
 */
public class ZonedClock extends BaseDateTime {

	public ZonedClock(long millis, DateTimeZone zone) {
		super(millis, zone);
	}

	public int getSecond() {
		return getSecondOfMinute();
	}

	public int getSeconds() {
		return getSecondOfMinute();
	}

	/** Midnight of this day in the clock's zone. */
	public Date startOfDay() {
		return new org.joda.time.DateTime(getMillis(), getZone()).withTimeAtStartOfDay().toDate();
	}

	public String format(String pattern) {
		return toString(pattern);
	}
}
