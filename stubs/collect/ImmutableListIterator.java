package collect;

/** Guava's UnmodifiableListIterator under another name; see ImmutableList.Itr. */
public interface ImmutableListIterator<E> extends FrozenListIterator<E>, FixedListIterator<E>, PlaceIterator<E> {
}
