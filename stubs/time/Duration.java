package time;

import org.joda.time.ReadableInstant;
import org.joda.time.base.BaseDuration;

/** Joda-Time's Duration under the name the ticket screens use: whole days, hours, minutes, seconds. */
public class Duration extends BaseDuration {

	public Duration(long millis) {
		super(millis);
	}

	public Duration(ReadableInstant start, ReadableInstant end) {
		super(start, end);
	}

	public long totalDays() {
		return getMillis() / 86400000L;
	}

	public long totalHours() {
		return getMillis() / 3600000L;
	}

	public long totalMinutes() {
		return getMillis() / 60000L;
	}

	public long totalSeconds() {
		return getMillis() / 1000L;
	}
}
