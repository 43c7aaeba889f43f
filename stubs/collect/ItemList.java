package collect;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class ItemList<E> extends collect.ImmutableList<E> {

	protected ItemList(Object[] items) {
		super(items);
	}
}
