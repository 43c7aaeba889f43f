package collect;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class FrozenList<E> extends collection.ImmutableItemList<E> {

	/** The empty list's iterator. */
	public static final ImmutableList.Itr EMPTY_ITERATOR = new RegularImmutableList<>(new Object[0]).listIterator(0);

	protected FrozenList(Object[] items) {
		super(items);
	}
}
