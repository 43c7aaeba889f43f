package sc;

import org.joda.time.DateTimeZone;

/** Joda-Time's DateTimeZone under its shrunk name: b = UTC, h = forID, n = getDefault. */
public class g_2 extends time.Zone {

	public static final g_2 b = new g_2(DateTimeZone.UTC);

	public g_2(DateTimeZone zone) {
		super(zone);
	}

	public static g_2 h(String id) {
		return new g_2(DateTimeZone.forID(id));
	}

	public static g_2 n() {
		return new g_2(DateTimeZone.getDefault());
	}

	/** The instant at which this zone's clock shows the given local time. */
	public long b(long localMillis, boolean strict) {
		return zone.convertLocalToUTC(localMillis, strict);
	}
}
