package t5;

/** Guava's UnmodifiableListIterator; see collect.ImmutableList.Itr. */
public interface UnmodifiableListIterator<E> extends e<E> {
}
