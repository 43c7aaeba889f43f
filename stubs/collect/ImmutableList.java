package collect;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.concurrent.Callable;

/**
 * Stands in for Guava's ImmutableList (whose constructor is not public) under every name the app
 * uses for it: ImmutableList, ItemList, t5.i_2, r5.o_2, com.google.a.b.m, t5.h1_2,
 * ImmutableItemList, FrozenList, FrozenArrayList, EmptyList, the interface FixedList and Guava's
 * own name in the app's files. It is an unmodifiable list holding a private array, with Guava's
 * member names and the shrunk ones the callers use. The alias names form one chain of
 * subclasses; every list is built as RegularImmutableList, the last of them, which each name
 * accepts.
 */
public class ImmutableList<E> extends AbstractList<E> implements RandomAccess, FixedList<E> {

	public static final RegularImmutableList EMPTY = new RegularImmutableList<>(new Object[0]);

	/** The empty list and its iterator under their shrunk names. */
	public static final RegularImmutableList e = EMPTY;

	public static final t5.e b = EMPTY.listIterator(0);

	private final Object[] items;

	protected ImmutableList(Object[] items) {
		this.items = items;
	}

	public static <E> RegularImmutableList<E> of() {
		return EMPTY;
	}

	@SafeVarargs
	public static <E> RegularImmutableList<E> of(E... items) {
		return asImmutableList(items.length, items.clone());
	}

	/** A collection's items, as the list-item code writes it. */
	public static <E> RegularImmutableList<E> of(Collection<? extends E> items) {
		return copyOf(items);
	}

	/** The items from fromIndex to toIndex, as an ImmutableList of their own. */
	@Override
	public ImmutableList<E> subList(int fromIndex, int toIndex) {
		return copyOf(super.subList(fromIndex, toIndex));
	}

	public static <E> RegularImmutableList<E> empty() {
		return EMPTY;
	}

	public static <E> RegularImmutableList<E> emptyList() {
		return EMPTY;
	}

	public static <E> RegularImmutableList<E> copyOf(Iterable<? extends E> items) {
		if (items instanceof RegularImmutableList)
			return (RegularImmutableList<E>) items;
		ArrayList<E> list = new ArrayList<>();
		for (E item : items)
			list.add(item);
		return asImmutableList(list.size(), list.toArray());
	}

	public static <E> RegularImmutableList<E> copyOf(E[] items) {
		return of(items);
	}

	/** The first count items of the array, which the list takes over. */
	public static <E> RegularImmutableList<E> asImmutableList(int count, Object[] items) {
		for (int i = 0; i < count; i++)
			if (items[i] == null)
				throw new NullPointerException("at index " + i);
		return count == 0 ? EMPTY : new RegularImmutableList<>(count == items.length ? items : Arrays.copyOf(items, count));
	}

	public static <E> RegularImmutableList<E> fromArray(int count, Object[] items) {
		return asImmutableList(count, items);
	}

	/** The collection the callable returns. */
	public static <E> RegularImmutableList<E> fromCallable(Callable<?> source) {
		try {
			return copyOf((Iterable<E>) source.call());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static <E> ZoneListBuilder<E> builder() {
		return new ZoneListBuilder<>();
	}

	// Shrunk static names.

	public static <E> RegularImmutableList<E> h(int count, Object[] items) {
		return asImmutableList(count, items);
	}

	public static <E> RegularImmutableList<E> k(Iterable<? extends E> items) {
		return copyOf(items);
	}

	public static <E> RegularImmutableList<E> o(Iterable<? extends E> items) {
		return copyOf(items);
	}

	public static <E> RegularImmutableList<E> a(Iterable<? extends E> items) {
		return copyOf(items);
	}

	public static <E> RegularImmutableList<E> n(E item) {
		return of(item);
	}

	public static <E> RegularImmutableList<E> s() {
		return EMPTY;
	}

	public static <E> t5.d<E> i() {
		return new t5.d<>();
	}

	public static <E> a_2<E> m() {
		return new a_2<>();
	}

	public static <E> a_2<E> h() {
		return new a_2<>();
	}

	@Override
	public E get(int index) {
		if (index < 0 || index >= items.length)
			throw new IndexOutOfBoundsException("index " + index + ", size " + items.length);
		return (E) items[index];
	}

	@Override
	public int size() {
		return items.length;
	}

	@Override
	public Itr<E> iterator() {
		return listIterator(0);
	}

	@Override
	public Itr<E> listIterator() {
		return listIterator(0);
	}

	@Override
	public Itr<E> listIterator(int index) {
		return new Itr<>(this, index);
	}

	public Itr<E> itemIterator() {
		return iterator();
	}

	/** The list itself: it never changes. */
	public ImmutableList<E> copy() {
		return this;
	}

	public Itr<E> unmodifiableIterator() {
		return iterator();
	}

	public Itr<E> i_3() {
		return iterator();
	}

	/** A read-only iterator over the list, under the names t5.e, UnmodifiableListIterator and ImmutableListIterator. */
	public static final class Itr<E> implements t5.UnmodifiableListIterator<E>, ImmutableListIterator<E> {

		private final ImmutableList<E> list;

		private int next;

		Itr(ImmutableList<E> list, int index) {
			if (index < 0 || index > list.size())
				throw new IndexOutOfBoundsException("index " + index);
			this.list = list;
			this.next = index;
		}

		@Override
		public boolean hasNext() {
			return next < list.size();
		}

		@Override
		public E next() {
			if (!hasNext())
				throw new NoSuchElementException();
			return list.get(next++);
		}

		@Override
		public boolean hasPrevious() {
			return next > 0;
		}

		@Override
		public E previous() {
			if (!hasPrevious())
				throw new NoSuchElementException();
			return list.get(--next);
		}

		@Override
		public int nextIndex() {
			return next;
		}

		@Override
		public int previousIndex() {
			return next - 1;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(E e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(E e) {
			throw new UnsupportedOperationException();
		}
	}

	/** Collects items for a new list: add/addAll/build and the shrunk a, b, e / f, k, a(). */
	public static class Builder<E> {

		private final List<E> items = new ArrayList<>();

		public Builder() {
		}

		public Builder(int expectedSize) {
		}

		public Builder<E> add(E item) {
			if (item == null)
				throw new NullPointerException();
			items.add(item);
			return this;
		}

		@SafeVarargs
		public final Builder<E> add(E... items) {
			for (E item : items)
				add(item);
			return this;
		}

		public Builder<E> addAll(Iterable<? extends E> items) {
			for (E item : items)
				add(item);
			return this;
		}

		public RegularImmutableList<E> build() {
			return asImmutableList(items.size(), items.toArray());
		}

		public Builder<E> a(E item) {
			return add(item);
		}

		public Builder<E> b(E item) {
			return add(item);
		}

		public Builder<E> e(Iterable<? extends E> items) {
			return addAll(items);
		}

		public Builder<E> j(Iterable<? extends E> items) {
			return addAll(items);
		}

		public RegularImmutableList<E> f() {
			return build();
		}

		public RegularImmutableList<E> k() {
			return build();
		}

		public RegularImmutableList<E> a() {
			return build();
		}
	}

	/** The builder under the name the list-item code uses. */
	public static class ZoneListBuilder<E> extends Builder<E> {

		@Override
		public ZoneListBuilder<E> add(E item) {
			super.add(item);
			return this;
		}
	}

	/** The builder under its shrunk name. */
	public static class a_2<E> extends Builder<E> {
	}
}
