package t5;

import java.util.ListIterator;

/** Guava's UnmodifiableListIterator under its shrunk name; see collect.ImmutableList.Itr. */
public interface e<E> extends ListIterator<E> {
}
