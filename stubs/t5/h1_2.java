package t5;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class h1_2<E> extends com.google.a.b.m<E> {

	protected h1_2(Object[] items) {
		super(items);
	}
}
