package fc;

/** Joda-Time's DateTimeZone under another shrunk name: g = forID. */
public abstract class g_2 {

	public static time.Zone g(String id) {
		return time.Zone.forId(id);
	}
}
