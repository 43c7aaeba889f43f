package org.joda.time.format;

/** Joda-Time's ISODateTimeFormat under its shrunk name: c = dateTimeParser, b = date. */
public abstract class j_2 {

	public static b_2 c() {
		return new b_2(ISODateTimeFormat.dateTimeParser());
	}

	public static b_2 b() {
		return new b_2(ISODateTimeFormat.date());
	}
}
