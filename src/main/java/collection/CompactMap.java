package collection;

import androidx.collection.SimpleArrayMap;

/**
 * Array-backed map for a small number of entries.
 */
public class CompactMap<K, V> extends SimpleArrayMap<K, V> {
}
