/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.cache.memory;

import java.util.Collection;

public interface MemoryCacheAware<K, V> {

    boolean put(K key, V value);

    V get(K key);

    void remove(K key);

    Collection<K> keys();

    void clear();
}
