package sc;

import org.joda.time.Days;
import org.joda.time.ReadableInstant;

/** Joda-Time's Days under its shrunk name: J = daysBetween, K = getDays. */
public class h_2 {

	public final Days days;

	public h_2(Days days) {
		this.days = days;
	}

	public static h_2 J(ReadableInstant start, ReadableInstant end) {
		return new h_2(Days.daysBetween(start, end));
	}

	public int K() {
		return days.getDays();
	}
}
