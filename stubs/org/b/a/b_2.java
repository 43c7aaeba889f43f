package org.b.a;

import org.joda.time.DateTimeZone;

/** Joda-Time's DateMidnight under another shrunk name; see sc.b_2. */
public class b_2 extends sc.b_2 {

	public b_2(long millis, DateTimeZone zone) {
		super(millis, zone);
	}
}
