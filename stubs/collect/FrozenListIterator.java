package collect;

/** Guava's UnmodifiableListIterator under another name; see ImmutableList.Itr. */
public interface FrozenListIterator<E> extends t5.e<E> {
}
