package t5;

/** Guava's ImmutableList.Builder under its shrunk name; see collect.ImmutableList.Builder. */
public class d<E> extends collect.ImmutableList.Builder<E> {

	public d() {
	}

	public d(int expectedSize) {
	}
}
