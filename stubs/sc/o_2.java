package sc;

import org.joda.time.ReadableInstant;

import time.DateTimeValue;

/**
 * Stands in for Joda-Time's Interval under its shrunk name (and time.DateRange, time.DateInterval):
 * the instants from start, inclusive, to end, exclusive.
 */
public class o_2 {

	public final DateTimeValue start, end;

	/**
	 * A null instant throws here; Joda-Time's Interval reads null as now.
	 */
	public o_2(ReadableInstant start, ReadableInstant end) {
		if (end.getMillis() < start.getMillis())
			throw new IllegalArgumentException("The end instant must be greater than the start instant");
		this.start = new DateTimeValue(start.getMillis(), start.getChronology());
		this.end = new DateTimeValue(end.getMillis(), end.getChronology());
	}

	public DateTimeValue getStart() {
		return start;
	}

	public DateTimeValue getEnd() {
		return end;
	}

	public boolean contains(ReadableInstant instant) {
		long t = instant.getMillis();
		return t >= start.getMillis() && t < end.getMillis();
	}

	public boolean e(ReadableInstant instant) {
		return contains(instant);
	}

	@Override
	public boolean equals(Object o) {
		// Joda-Time also compares chronologies; this compares the millis only.
		return o instanceof o_2 && start.getMillis() == ((o_2) o).start.getMillis() && end.getMillis() == ((o_2) o).end.getMillis();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(start.getMillis()) * 31 + Long.hashCode(end.getMillis());
	}
}
