package app.text;

/**
 * Holder of hidden strings of the billing and cache code. Their table is not part of the sources,
 * and nothing here decodes: each key gives an opaque token of its own, so that distinct keys stay
 * distinct (see the README).
 */
public abstract class StringTable {

	public static String decodeString(long key) {
		return "\u0000key:" + key;
	}
}
