package cz.welnorex.jizdnirady.lib.utils;

/**
 * Null-safe equality and hashing for the params' and infos' equals and hashCode: null equals only
 * null and hashes to 0.
 */
public abstract class EqualsUtils {

    public static boolean equalsCheckNull(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(Object a, Object b) {
        return equalsCheckNull(a, b);
    }

    public static boolean itemsEqual(Object a, Object b) {
        return equalsCheckNull(a, b);
    }

    public static int hashCodeCheckNull(Object a) {
        return a == null ? 0 : a.hashCode();
    }

    public static int getHashCode(Object a) {
        return hashCodeCheckNull(a);
    }
}
