package r5;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stands in for Guava's ImmutableMap (whose constructor is not public) under the shrunk names the
 * app uses: r5.p_2 and its subclass com.google.a.b.n. An unmodifiable map that keeps insertion
 * order and rejects null keys and values, as Guava's does. Every map is built as
 * com.google.a.b.n, the last name of the chain, which each name accepts.
 */
public class p_2<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;

    protected p_2(Map<? extends K, ? extends V> entries) {
        LinkedHashMap<K, V> copy = new LinkedHashMap<>();
        for (Map.Entry<? extends K, ? extends V> e : entries.entrySet()) {
            copy.put(Objects.requireNonNull(e.getKey()), Objects.requireNonNull(e.getValue()));
        }
        this.map = Collections.unmodifiableMap(copy);
    }

    /** The empty map (Guava's of()). */
    public static <K, V> com.google.a.b.n<K, V> m() {
        return new com.google.a.b.n<>(Collections.<K, V>emptyMap());
    }

    /** A copy of the given map (Guava's copyOf). */
    public static <K, V> com.google.a.b.n<K, V> d(Map<? extends K, ? extends V> entries) {
        return new com.google.a.b.n<>(entries);
    }

    /** A new builder (Guava's builder()). */
    public static <K, V> a_2<K, V> b() {
        return new a_2<>();
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    /** Guava's ImmutableMap.Builder: f(k, v) puts, a() builds. */
    public static class a_2<K, V> {
        protected final LinkedHashMap<K, V> entries = new LinkedHashMap<>();

        public a_2<K, V> f(K key, V value) {
            entries.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
            return this;
        }

        public com.google.a.b.n<K, V> a() {
            return new com.google.a.b.n<>(entries);
        }
    }
}
