package r0;

/** Guava's CollectPreconditions under its shrunk name: e = checkNonnegative. */
public abstract class i_2 {

	public static int e(int value, String name) {
		com.google.common.base.Preconditions.checkArgument(value >= 0, "%s cannot be negative but was: %s", name, value);
		return value;
	}
}
