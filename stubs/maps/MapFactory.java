package maps;

import r5.p_2;

/**
 * Stands in for Guava's ImmutableMap builder under the name PlateCodes uses (builder(), put, build).
 * It builds the same map class as r5.p_2, which EswsPrefs casts the nested maps to.
 */
public final class MapFactory {

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static class Builder<K, V> extends p_2.a_2<K, V> {
        public Builder<K, V> put(K key, V value) {
            f(key, value);
            return this;
        }

        public p_2<K, V> build() {
            return a();
        }
    }
}
