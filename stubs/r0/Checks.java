package r0;

/** Guava's CollectPreconditions under another name. */
public abstract class Checks {

	public static int checkNonnegative(int value, String name) {
		return i_2.e(value, name);
	}

	public static int checkNonNegative(int value, String name) {
		return checkNonnegative(value, name);
	}
}
