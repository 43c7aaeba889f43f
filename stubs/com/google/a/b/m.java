package com.google.a.b;

/** Guava's ImmutableList under another name; see collect.ImmutableList. */
public class m<E> extends r5.o_2<E> {

	protected m(Object[] items) {
		super(items);
	}
}
