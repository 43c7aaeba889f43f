package time;

import org.joda.time.ReadableInstant;

/** Joda-Time's Interval under the name the screens use; see sc.o_2. */
public class DateRange extends sc.o_2 {

	public DateRange(ReadableInstant start, ReadableInstant end) {
		super(start, end);
	}
}
