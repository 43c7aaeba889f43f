package sc;

import org.joda.time.ReadableInstant;
import org.joda.time.base.BaseDuration;

/** Joda-Time's Duration under its shrunk name: o = whole minutes. */
public class i extends BaseDuration {

	public i(long millis) {
		super(millis);
	}

	public i(ReadableInstant start, ReadableInstant end) {
		super(start, end);
	}

	public long o() {
		return getMillis() / 60000L;
	}
}
