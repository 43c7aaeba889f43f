package apidata;

/**
 * A cache of objects by key; an entry may be gone on a later get (then get returns null).
 */
public interface ObjectCache<K, V> {
    V get(K key);

    void put(K key, V value);
}
