package time;

import org.joda.time.PeriodType;

/** Joda-Time's PeriodType under the name the ticket screens use. */
public abstract class TimeUtils {

	/** Years down to milliseconds. */
	public static PeriodType fullPrecision() {
		return PeriodType.standard();
	}
}
