package r5;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class o_2<E> extends t5.i_2<E> {

	protected o_2(Object[] items) {
		super(items);
	}
}
