package collect;

/** Guava's UnmodifiableListIterator under another name; see ImmutableList.Itr. */
public interface PlaceIterator<E> extends t5.e<E> {
}
