package collection;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class ImmutableItemList<E> extends t5.h1_2<E> {

	protected ImmutableItemList(Object[] items) {
		super(items);
	}
}
