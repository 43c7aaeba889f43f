package strings;

/**
 * Holder of the timetable client's hidden strings. Their table is not part of the sources, and
 * nothing here decodes: each key gives an opaque token of its own, so that distinct keys stay
 * distinct. A value read this way matches no real text (see the README).
 */
public abstract class StringTable {

	public static final String[] ENTRIES = new String[0];

	public static String decode(long key, String[] entries) {
		return "\u0000key:" + key;
	}
}
