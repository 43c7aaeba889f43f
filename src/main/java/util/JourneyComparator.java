package util;

import java.util.Arrays;

/**
 * Null-safe equality and hash codes for the value classes of journeys, stations and tickets:
 * two nulls are equal, a null equals nothing else, and a null hashes to 0.
 */
public abstract class JourneyComparator {

	public static boolean areEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	public static boolean equal(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean isEqual(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean isSame(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean isSameConnection(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean areEqualStrings(String a, String b) {
		return areEqual(a, b);
	}

	public static boolean isEqualText(String a, String b) {
		return areEqual(a, b);
	}

	/** Arrays hash by their content, as equal arrays must hash alike. */
	public static int hashOf(Object o) {
		return o == null ? 0 : o instanceof Object[] ? Arrays.deepHashCode((Object[]) o) : o.hashCode();
	}

	public static int hash(Object o) {
		return hashOf(o);
	}

	public static int hashCodeOf(Object o) {
		return hashOf(o);
	}
}
