package org.joda.time.format;

/** Joda-Time's DateTimeFormat under its shrunk name: b = forPattern. */
public abstract class a_2 {

	public static b_2 b(String pattern) {
		return new b_2(DateTimeFormat.forPattern(pattern));
	}
}
