/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;

import java.util.ArrayList;
import java.util.List;

public final class MemoryCacheUtil {

    private static final String URI_AND_SIZE_SEPARATOR = "_";

    private MemoryCacheUtil() {
    }

    /** "uri_WxH": one entry per URI and target size. */
    public static String generateKey(String imageUri, ImageSize targetSize) {
        return imageUri + URI_AND_SIZE_SEPARATOR + targetSize;
    }

    public static List<String> findCacheKeysForImageUri(String imageUri, MemoryCacheAware<String, Bitmap> memoryCache) {
        final List<String> keys = new ArrayList<>();
        for (String key : memoryCache.keys()) {
            if (key.startsWith(imageUri + URI_AND_SIZE_SEPARATOR)) {
                keys.add(key);
            }
        }
        return keys;
    }
}
