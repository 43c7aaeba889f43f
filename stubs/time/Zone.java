package time;

import org.joda.time.DateTimeZone;

/**
 * Stands in for Joda-Time's DateTimeZone under the names the app uses (Zone, sc.g_2, fc.g_2): a
 * DateTimeZone that hands every question on to the real zone it wraps.
 */
public class Zone extends DateTimeZone {

	public static final Zone DEFAULT = new Zone(DateTimeZone.getDefault());

	public static final Zone UTC = new Zone(DateTimeZone.UTC);

	public final DateTimeZone zone;

	public Zone(DateTimeZone zone) {
		super(zone.getID());
		this.zone = zone;
	}

	public static Zone forOffsetMillis(int millis) {
		return new Zone(DateTimeZone.forOffsetMillis(millis));
	}

	public static Zone forId(String id) {
		return new Zone(DateTimeZone.forID(id));
	}

	@Override
	public String getNameKey(long instant) {
		return zone.getNameKey(instant);
	}

	@Override
	public int getOffset(long instant) {
		return zone.getOffset(instant);
	}

	@Override
	public int getStandardOffset(long instant) {
		return zone.getStandardOffset(instant);
	}

	@Override
	public boolean isFixed() {
		return zone.isFixed();
	}

	@Override
	public long nextTransition(long instant) {
		return zone.nextTransition(instant);
	}

	@Override
	public long previousTransition(long instant) {
		return zone.previousTransition(instant);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Zone ? zone.equals(((Zone) other).zone) : zone.equals(other);
	}

	@Override
	public int hashCode() {
		return zone.hashCode();
	}
}
