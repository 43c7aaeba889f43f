package time;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;
import org.joda.time.base.BaseDateTime;

/**
 * Stands in for Joda-Time's DateTime (a final class, so it cannot be extended) under the names the
 * app uses for it: this class and its subclasses tc.c_2, sc.c_2, tb.DateTime, tb.c, org.b.a.c_2,
 * sc.q_2, fc.q_2 and DateTimeValue are one immutable date-time backed by joda-time, with Joda's
 * member names and the shrunk ones the callers use. New values are DateTimeValue, which every one
 * of those names accepts.
 */
public class DateTime extends BaseDateTime implements sc.w_2, sc.y_2, tc.a_2, ub.c, timebase.ValidDateTime,
		timebase.TicketCalendar {

	/** The instant in milliseconds, under the field names the callers read. */
	public final long a, millis;

	public DateTime() {
		super();
		a = millis = getMillis();
	}

	public DateTime(long millis) {
		super(millis);
		a = this.millis = getMillis();
	}

	public DateTime(long millis, DateTimeZone zone) {
		super(millis, zone);
		a = this.millis = getMillis();
	}

	public DateTime(long millis, Chronology chronology) {
		super(millis, chronology);
		a = this.millis = getMillis();
	}

	/** A Date, Calendar, ReadableInstant, ISO string or millis. */
	public DateTime(Object instant) {
		super(instant, (DateTimeZone) null);
		a = millis = getMillis();
	}

	public DateTime(int year, int month, int day, int hour, int minute) {
		this(year, month, day, hour, minute, 0);
	}

	public DateTime(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second, 0, DateTimeZone.getDefault());
		a = millis = getMillis();
	}

	public static DateTimeValue now() {
		return new DateTimeValue();
	}

	/** The same instant in the same chronology, after a change of its millisecond value. */
	public DateTimeValue withMillis(long newMillis) {
		return new DateTimeValue(newMillis, getChronology());
	}

	public DateTimeValue plusMillis(int n) {
		return withMillis(getChronology().millis().add(getMillis(), n));
	}

	public DateTimeValue plusSeconds(int n) {
		return withMillis(getChronology().seconds().add(getMillis(), n));
	}

	public DateTimeValue plusMinutes(int n) {
		return withMillis(getChronology().minutes().add(getMillis(), n));
	}

	public DateTimeValue plusHours(int n) {
		return withMillis(getChronology().hours().add(getMillis(), n));
	}

	public DateTimeValue plusDays(int n) {
		return withMillis(getChronology().days().add(getMillis(), n));
	}

	public DateTimeValue plusYears(int n) {
		return withMillis(getChronology().years().add(getMillis(), n));
	}

	public DateTimeValue minusMinutes(int n) {
		return plusMinutes(-n);
	}

	public DateTimeValue minusSeconds(int n) {
		return plusSeconds(-n);
	}

	public DateTimeValue minusHours(int n) {
		return plusHours(-n);
	}

	public DateTimeValue minusDays(int n) {
		return plusDays(-n);
	}

	public DateTimeValue minusYears(int n) {
		return plusYears(-n);
	}

	public DateTimeValue addMinutes(int n) {
		return plusMinutes(n);
	}

	/** The time after a delay in minutes. */
	public DateTimeValue plusDelay(int minutes) {
		return plusMinutes(minutes);
	}

	public DateTimeValue withTime(int hour, int minute, int second, int millis) {
		Chronology c = getChronology();
		long t = getMillis();
		t = c.hourOfDay().set(t, hour);
		t = c.minuteOfHour().set(t, minute);
		t = c.secondOfMinute().set(t, second);
		return withMillis(c.millisOfSecond().set(t, millis));
	}

	public DateTimeValue withSecondOfMinute(int second) {
		return withMillis(getChronology().secondOfMinute().set(getMillis(), second));
	}

	public DateTimeValue withMillisOfSecond(int millis) {
		return withMillis(getChronology().millisOfSecond().set(getMillis(), millis));
	}

	public DateTimeValue withTimeAtStartOfDay() {
		return new DateTimeValue(toLocalDate().toDateTimeAtStartOfDay(getZone()).getMillis(), getChronology());
	}

	/** A new zone with the same local fields (year to millisecond). */
	public DateTimeValue withZoneRetainFields(DateTimeZone zone) {
		return new DateTimeValue(getZone().getMillisKeepLocal(zone, getMillis()), getChronology().withZone(zone));
	}

	public DateTimeValue startOfDay() {
		return withTimeAtStartOfDay();
	}

	/** Midnight at the start of this day. */
	public Span toStartOfDay() {
		return new Span(getMillis(), getZone());
	}

	public boolean isToday() {
		return toLocalDate().equals(LocalDate.now(getZone()));
	}

	public LocalDate toLocalDate() {
		return new LocalDate(getMillis(), getChronology());
	}

	/** The calendar date alone, for comparing days. */
	public LocalDate getDatePart() {
		return toLocalDate();
	}

	/** The start of the next day: the end of this one. */
	public DateTimeValue getEnd() {
		return withTimeAtStartOfDay().plusDays(1);
	}

	public String formatDate(String pattern) {
		return toString(pattern);
	}

	/** The date alone names a data version, so nothing follows it. */
	public String getSuffix() {
		return "";
	}

	// Shrunk names: field getters.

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

	public int H() {
		return getMinuteOfHour();
	}

	public int J() {
		return getSecondOfMinute();
	}

	public int G() {
		return getMillisOfSecond();
	}

	public int h() {
		return getDayOfWeek();
	}

	public int v() {
		return getMinuteOfDay();
	}

	public int k() {
		return getMillisOfDay();
	}

	public long c() {
		return getMillis();
	}

	public java.util.Date B() {
		return toDate();
	}

	public String B(String pattern) {
		return toString(pattern);
	}

	public String C(String pattern) {
		return toString(pattern);
	}

	public String E(String pattern) {
		return toString(pattern);
	}

	public DateTimeValue d() {
		return withMillis(getMillis());
	}

	public DayOfMonth Q() {
		return new DayOfMonth();
	}

	/** The day-of-month field of this date: i() is its largest value in this month. */
	public final class DayOfMonth {
		public int i() {
			return getChronology().dayOfMonth().getMaximumValue(getMillis());
		}
	}

	// Shrunk names: comparisons.

	public boolean s(ReadableInstant other) {
		return isAfter(other);
	}

	public boolean c(ReadableInstant other) {
		return isAfter(other);
	}

	public boolean f(ReadableInstant other) {
		return isAfter(other);
	}

	public boolean l(ReadableInstant other) {
		return isBefore(other);
	}

	public boolean a(ReadableInstant other) {
		return isBefore(other);
	}

	public boolean i(ReadableInstant other) {
		return isBefore(other);
	}

	public boolean z(ReadableInstant other) {
		return isEqual(other);
	}

	public boolean d(ReadableInstant other) {
		return isEqual(other);
	}

	// Shrunk names: arithmetic.

	public DateTimeValue U(int minutes) {
		return plusMinutes(minutes);
	}

	public DateTimeValue L(int minutes) {
		return plusMinutes(minutes);
	}

	public DateTimeValue d(int minutes) {
		return plusMinutes(minutes);
	}

	public DateTimeValue i(int minutes) {
		return minusMinutes(minutes);
	}

	/** The time the given seconds earlier (IdsJmkTicket: the start of the activation protection before validFrom). */
	public DateTimeValue V(int seconds) {
		return minusSeconds(seconds);
	}

	public DateTimeValue c0(int hours) {
		return plusHours(hours);
	}

	public DateTimeValue T(int hours) {
		return plusHours(hours);
	}

	public DateTimeValue S(int hours) {
		return minusHours(hours);
	}

	public DateTimeValue b0(int days) {
		return plusDays(days);
	}

	public DateTimeValue e0(int minutes) {
		return plusMinutes(minutes);
	}

	public DateTimeValue X(int years) {
		return minusYears(years);
	}

	public DateTimeValue p0(int second) {
		return withSecondOfMinute(second);
	}

	public DateTimeValue o0(int millis) {
		return withMillisOfSecond(millis);
	}

	public DateTimeValue r0() {
		return withTimeAtStartOfDay();
	}

	public DateTimeValue y(DateTimeZone zone) {
		return withZoneRetainFields(zone);
	}

	public org.b.a.b_2 O_() {
		return new org.b.a.b_2(withTimeAtStartOfDay().getMillis(), getZone());
	}

	public static DateTimeValue Y() {
		return now();
	}

	public static DateTimeValue a0(String text, org.joda.time.format.b_2 format) {
		return format.d(text);
	}
}
