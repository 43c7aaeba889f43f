package sc;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;
import org.joda.time.base.BaseDateTime;

import time.DateTime;
import time.DateTimeValue;

/**
 * Stands in for Joda-Time's DateMidnight (a final class) under its shrunk name: a date-time held
 * at the start of its day. Its subclasses org.b.a.b_2 and time.Span are the same value.
 */
public class b_2 extends BaseDateTime implements w_2, timebase.BaseInstant {

	public b_2() {
		super();
	}

	public b_2(long millis) {
		super(millis);
	}

	public b_2(DateTimeZone zone) {
		super(zone);
	}

	public b_2(long millis, DateTimeZone zone) {
		super(millis, zone);
	}

	/** The start of the instant's day, in the instant's chronology and zone. */
	public b_2(ReadableInstant instant) {
		super(instant.getMillis(), instant.getChronology());
	}

	@Override
	protected long checkInstant(long instant, Chronology chronology) {
		return chronology.dayOfMonth().roundFloor(instant);
	}

	public time.Span plusDays(int days) {
		return new time.Span(getChronology().days().add(getMillis(), days), getZone());
	}

	public time.Span R(int days) {
		return plusDays(days);
	}

	public time.Span a(int days) {
		return plusDays(days);
	}

	public time.Span Q(int days) {
		return plusDays(-days);
	}

	public String format(String pattern) {
		return toString(pattern);
	}

	public String E(String pattern) {
		return toString(pattern);
	}

	public int A() {
		return getYear();
	}

	public int m() {
		return getMonthOfYear();
	}

	public int C() {
		return getDayOfMonth();
	}

	public int F() {
		return getHourOfDay();
	}

	public int h() {
		return getDayOfWeek();
	}

	public int v() {
		return getMinuteOfDay();
	}

	/** The same instant as a date-time. */
	public DateTime d() {
		return new DateTimeValue(getMillis(), getChronology());
	}
}
