package com.google.a.b;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Guava's ImmutableMap under another shrunk name; see r5.p_2. j() makes its builder (b(k, v)
 * puts, b() builds) and c() gives the entries, whose b() is their iterator.
 */
public class n<K, V> extends r5.p_2<K, V> {

    public n(Map<? extends K, ? extends V> entries) {
        super(entries);
    }

    public static <K, V> a_2<K, V> j() {
        return new a_2<>();
    }

    public Entries<K, V> c() {
        return new Entries<>(entrySet());
    }

    public static class a_2<K, V> extends r5.p_2.a_2<K, V> {
        public a_2<K, V> b(K key, V value) {
            f(key, value);
            return this;
        }

        public n<K, V> b() {
            return a();
        }
    }

    /** The entry set of an n, with b() as its iterator. */
    public static class Entries<K, V> extends java.util.AbstractSet<Map.Entry<K, V>> {
        private final Set<Map.Entry<K, V>> entries;

        Entries(Set<Map.Entry<K, V>> entries) {
            this.entries = entries;
        }

        public Iterator<Map.Entry<K, V>> b() {
            return iterator();
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return entries.iterator();
        }

        @Override
        public int size() {
            return entries.size();
        }
    }
}
