package collect;

import java.util.List;

/**
 * Guava's ImmutableList under another name, as an interface of collect.ImmutableList (the top of
 * the alias chain), so that a list held under any of the chain's names is one.
 */
public interface FixedList<E> extends List<E> {

	@Override
	FixedListIterator<E> listIterator(int index);

	static <E> RegularImmutableList<E> copyOf(Iterable<? extends E> items) {
		return ImmutableList.copyOf(items);
	}
}
