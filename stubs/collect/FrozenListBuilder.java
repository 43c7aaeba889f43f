package collect;

/** Guava's ImmutableList.Builder under another name; see collect.ImmutableList.Builder. */
public class FrozenListBuilder<E> extends ImmutableList.Builder<E> {

	public FrozenListBuilder(int expectedSize) {
		super(expectedSize);
	}
}
