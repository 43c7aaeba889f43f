package cz.welnorex.jizdnirady.crws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import time.DateTime;
import time.DateTimeValue;

/** Date-times go to the servers and back in one format; absent values stay absent. */
public class CrwsDateFormatterTest {

	@Test
	public void dateTimeRoundTrip() {
		DateTime sent = new DateTime(2024, 3, 5, 7, 8, 9);
		String text = CrwsDateFormatter.formatOptDateTime(sent);
		assertEquals("2024-03-05T07:08:09", text);
		DateTimeValue back = CrwsDateFormatter.parseDateTime(text);
		assertEquals(sent.getMillis(), back.getMillis());
		assertEquals(text, CrwsDateFormatter.DATE_TIME_FORMATTER.c(back));
	}

	@Test
	public void absentValues() {
		assertNull(CrwsDateFormatter.parse(""));
		assertNull(CrwsDateFormatter.parseOptDateTime(null));
		assertEquals("", CrwsDateFormatter.formatOptDateTime(null));
	}

	@Test
	public void clockTimeIsMinutesOfDay() {
		assertEquals(8 * 60 + 30, CrwsDateFormatter.parseTime("08:30"));
	}
}
