package collect;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public final class RegularImmutableList<E> extends collection.ImmutableItemList<E> {

	RegularImmutableList(Object[] items) {
		super(items);
	}
}
