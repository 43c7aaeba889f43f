package tb;

/** Joda-Time's DateTimeZone under another shrunk name: b = UTC. */
public abstract class k_2 {

	public static final time.Zone b = time.Zone.UTC;
}
