package collect;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class FrozenList<E> extends collection.ImmutableItemList<E> {

	/** The empty list's iterator. */
	public static final ImmutableList.Itr EMPTY_ITERATOR = EMPTY.listIterator(0);

	protected FrozenList(Object[] items) {
		super(items);
	}
}
