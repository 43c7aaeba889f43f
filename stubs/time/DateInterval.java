package time;

import org.joda.time.ReadableInstant;

/** Joda-Time's Interval under the name the screens use; see sc.o_2. */
public class DateInterval extends DateRange {

	public DateInterval(ReadableInstant start, ReadableInstant end) {
		super(start, end);
	}
}
