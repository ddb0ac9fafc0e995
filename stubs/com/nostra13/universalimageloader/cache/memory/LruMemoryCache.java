/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.cache.memory;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps bitmaps up to a byte budget, dropping the least recently used first. */
public class LruMemoryCache implements MemoryCacheAware<String, Bitmap> {

    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(16, 0.75f, true);
    private final long maxBytes;
    private long bytes;

    public LruMemoryCache(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        final Bitmap old = map.put(key, value);
        if (old != null) {
            bytes -= old.getByteCount();
        }
        bytes += value.getByteCount();
        final Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        while (bytes > maxBytes && it.hasNext()) {
            final Map.Entry<String, Bitmap> eldest = it.next();
            if (!eldest.getKey().equals(key)) {
                bytes -= eldest.getValue().getByteCount();
                it.remove();
            }
        }
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    @Override
    public synchronized void remove(String key) {
        final Bitmap old = map.remove(key);
        if (old != null) {
            bytes -= old.getByteCount();
        }
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<>(map.keySet());
    }

    @Override
    public synchronized void clear() {
        map.clear();
        bytes = 0;
    }

    @Override
    public synchronized String toString() {
        return "LruMemoryCache{entries=" + map.size() + ", bytes=" + bytes + "/" + maxBytes + "}";
    }
}
