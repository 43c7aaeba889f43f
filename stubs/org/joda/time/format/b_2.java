package org.joda.time.format;

import org.joda.time.ReadableInstant;

import time.DateTimeValue;

/** Joda-Time's DateTimeFormatter under its shrunk name: f = print, d = parseDateTime. */
public class b_2 {

	public final DateTimeFormatter formatter;

	public b_2(DateTimeFormatter formatter) {
		this.formatter = formatter;
	}

	public String f(ReadableInstant instant) {
		return formatter.print(instant);
	}

	/** Keeps an offset the text gives, else the default zone. */
	public DateTimeValue d(String text) {
		org.joda.time.DateTime parsed = formatter.withOffsetParsed().parseDateTime(text);
		return new DateTimeValue(parsed.getMillis(), parsed.getChronology());
	}
}
