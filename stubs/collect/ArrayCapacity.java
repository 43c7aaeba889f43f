package collect;

/** The growth rule of list builders, under the name some of the app's files call it by. */
public abstract class ArrayCapacity {

	public static int expandedCapacity(int oldCapacity, int minCapacity) {
		return t5.b.c(oldCapacity, minCapacity);
	}
}
