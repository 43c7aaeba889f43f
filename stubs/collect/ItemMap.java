package collect;

import java.util.Map;

/** Guava's ImmutableMap under another name; see r5.p_2. builder() collects entries with put and build. */
public class ItemMap<K, V> extends com.google.a.b.n<K, V> {

	public ItemMap(Map<? extends K, ? extends V> entries) {
		super(entries);
	}

	public static <K, V> Builder<K, V> builder() {
		return new Builder<>();
	}

	public static class Builder<K, V> extends r5.p_2.a_2<K, V> {

		public Builder<K, V> put(K key, V value) {
			f(key, value);
			return this;
		}

		public ItemMap<K, V> build() {
			return new ItemMap<>(entries);
		}
	}
}
