package time;

import org.joda.time.DateTimeZone;

/** A date at midnight as the reader and the billing screen make it; see sc.b_2. */
public final class Span extends org.b.a.b_2 {

	public Span(long millis) {
		this(millis, DateTimeZone.getDefault());
	}

	public Span(DateTimeZone zone) {
		this(System.currentTimeMillis(), zone);
	}

	public Span(long millis, DateTimeZone zone) {
		super(millis, zone);
	}
}
