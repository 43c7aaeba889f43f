package t5;

/** Guava's ImmutableCollection.Builder.expandedCapacity under its shrunk name. */
public abstract class b {

	/** A capacity of at least minCapacity: one and a half times the old one, or more if needed. */
	public static int c(int oldCapacity, int minCapacity) {
		if (minCapacity < 0)
			throw new IllegalArgumentException("capacity overflow");
		long grown = oldCapacity + (oldCapacity >> 1) + 1L;
		return (int) Math.min(Integer.MAX_VALUE, Math.max(grown, minCapacity));
	}
}
