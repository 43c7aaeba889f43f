package time;

import org.joda.time.DurationFieldType;
import org.joda.time.PeriodType;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;
import org.joda.time.base.BasePeriod;

/** Joda-Time's Period under the name the ticket screens use. */
public class RemainingTime extends BasePeriod {

	/**
	 * A null duration throws here, unlike Joda-Time's Period, which takes null as zero.
	 */
	public RemainingTime(ReadableDuration duration) {
		super(duration.getMillis());
	}

	public RemainingTime(ReadableInstant start, ReadableInstant end, PeriodType type) {
		super(start, end, type);
	}

	public int getYears() {
		return get(DurationFieldType.years());
	}

	public int getMonths() {
		return get(DurationFieldType.months());
	}

	public int getDays() {
		return get(DurationFieldType.days());
	}

	public int getHours() {
		return get(DurationFieldType.hours());
	}

	public int getMinutes() {
		return get(DurationFieldType.minutes());
	}

	public int getSeconds() {
		return get(DurationFieldType.seconds());
	}
}
