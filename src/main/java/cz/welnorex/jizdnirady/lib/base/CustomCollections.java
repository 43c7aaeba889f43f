package cz.welnorex.jizdnirady.lib.base;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import apidata.ObjectCache;

public class CustomCollections {

	/**
	 * Holds its values by weak reference: a value stays cached while something else uses it.
	 */
	public static class CacheWeakRef<K, V> implements ObjectCache<K, V> {
		private final HashMap<K, WeakReference<V>> map = new HashMap<>();

		@Override
		public V get(K key) {
			WeakReference<V> ref = map.get(key);
			V value = ref == null ? null : ref.get();
			if (ref != null && value == null)
				map.remove(key);
			return value;
		}

		@Override
		public void put(K key, V value) {
			if (map.size() >= 64) {
				for (Iterator<WeakReference<V>> it = map.values().iterator(); it.hasNext(); ) {
					if (it.next().get() == null)
						it.remove();
				}
			}
			map.put(key, new WeakReference<>(value));
		}

		/**
		 * A view of this cache that is safe to share between threads.
		 */
		public ObjectCache<K, V> getSynchronizedCache() {
			final CacheWeakRef<K, V> cache = this;
			return new ObjectCache<K, V>() {
				@Override
				public synchronized V get(K key) {
					return cache.get(key);
				}

				@Override
				public synchronized void put(K key, V value) {
					cache.put(key, value);
				}
			};
		}
	}
}
