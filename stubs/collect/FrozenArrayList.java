package collect;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class FrozenArrayList<E> extends FrozenList<E> {

	protected FrozenArrayList(Object[] items) {
		super(items);
	}
}
