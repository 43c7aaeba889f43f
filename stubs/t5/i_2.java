package t5;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class i_2<E> extends collect.ItemList<E> {

	protected i_2(Object[] items) {
		super(items);
	}
}
