package ec;

/**
 * Stand-in for the string-encryption table of the shop client (ESWS). The table is not part of
 * the sources, and nothing here decodes: each key gives an opaque token of its own, so that
 * distinct keys stay distinct (see the README).
 */
public abstract class a_2 {

	public static final String[] a = new String[0];

	public static String a(long key, String[] table) {
		return "\u0000key:" + key;
	}
}
