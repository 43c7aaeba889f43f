/*
 * Null-tolerant equality and hash helpers for objects, lists and int arrays. listsEqual and
 * listHashCode both rely on each element's equals and hashCode, so equal lists hash alike.
 */
package app.util;

import java.util.List;

public abstract class ObjectUtils {

  public static int MAGIC_NUMBER_A = 654123456;
  public static int MAGIC_NUMBER_B = 654123457;

  /**
   * Matches the 17 written directly into listHashCode and arrayHashCode.
   */
  public static final int DEFAULT_HASH_SEED = 17;

  public static boolean equalsNullSafe(Object a, Object b) {
    if (a == null) {
      return (b == null);
    } else {
      return a.equals(b);
    }
  }

  public static boolean equalsIgnoreCaseNullSafe(String a, String b) {
    if (a == null) {
      return (b == null);
    } else {
      return a.equalsIgnoreCase(b);
    }
  }

  public static int hashCodeNullSafe(Object a) {
    if (a == null) {
      return 0;
    } else {
      return a.hashCode();
    }
  }

  public static boolean listsEqual(List a, List b) {
    if (a == b) { return true; }
    // Reached only when exactly one list is null, or both are distinct non-null lists.
    if ((a == null) || (b == null)) { return false; }
    if (a.size() != b.size()) { return false; }
    for (int i = 0; i < a.size(); i++) {
      Object valueA = a.get(i);
      Object valueB = b.get(i);
      if (valueA == null) {
        if (valueB != null) { return false; }
      } else {
        if (!a.get(i).equals(b.get(i))) { return false; }
      }
    }

    return true;
  }

  public static boolean arraysEqual(int[] a, int[] b) {
    if (a == b) { return true; }
    if ((a == null) || (b == null)) { return false; }
    if (a.length != b.length) { return false; }
    for (int i = 0; i < a.length; i++) {
      if (a[i] != b[i]) { return false; }
    }

    return true;
  }

  public static int listHashCode(List a) {
    // Starts at 17 and folds each element as result*31 + hash, with null counting 0. Example: [1,
    // 2] gives 17*31+1 = 528, then 528*31+2 = 16370. Overflow wraps silently, and a null list and
    // an empty list both give 17.
    int result = 17;
    if (a != null) {
      for (int i = 0; i < a.size(); i++) {
        result = (result * 31) + ((a.get(i) == null) ? 0 : a.get(i).hashCode());
      }
    }
    return result;
  }

  public static int arrayHashCode(int[] a) {
    int result = 17;
    if (a != null) {
      for (int i = 0; i < a.length; i++) {
        // Same folding over raw int values, so {1, 2} also gives 16370.
        result = (result * 31) + a[i];
      }
    }
    return result;
  }

}
