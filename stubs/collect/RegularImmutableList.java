package collect;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public final class RegularImmutableList<E> extends FrozenArrayList<E> {

	RegularImmutableList(Object[] items) {
		super(items);
	}
}
