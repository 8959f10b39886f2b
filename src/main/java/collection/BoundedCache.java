package collection;

import androidx.collection.LruCache;

/**
 * Least-recently-used cache holding at most maxSize entries.
 */
public class BoundedCache<K, V> extends LruCache<K, V> {
    public BoundedCache(int maxSize) {
        super(maxSize);
    }
}
