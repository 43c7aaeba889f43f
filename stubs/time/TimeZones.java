package time;

/** The zones the screens name: the device's, UTC, and any by its id. */
public abstract class TimeZones {

	public static final Zone DEFAULT = Zone.DEFAULT;

	public static final Zone UTC = Zone.UTC;

	public static Zone forId(String id) {
		return Zone.forId(id);
	}

	public static Zone getZone(String id) {
		return Zone.forId(id);
	}
}
