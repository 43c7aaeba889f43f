package tb;

import org.joda.time.ReadableInstant;

/** Joda-Time's Interval under another name; see sc.o_2. */
public class DateRange extends time.DateInterval {

	public DateRange(ReadableInstant start, ReadableInstant end) {
		super(start, end);
	}
}
