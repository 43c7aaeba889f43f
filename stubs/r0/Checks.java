package r0;

/** Guava's CollectPreconditions under another name. */
public abstract class Checks {

	public static int checkNonnegative(int value, String name) {
		com.google.common.base.Preconditions.checkArgument(value >= 0, "%s cannot be negative but was: %s", name, value);
		return value;
	}
}
