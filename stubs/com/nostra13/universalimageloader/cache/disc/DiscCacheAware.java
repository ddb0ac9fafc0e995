/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

public interface DiscCacheAware {

    void put(String key, File file);

    /** The file where the image of the URI is (or would be) kept for this user object. */
    File get(String imageUri, Object imageId);

    void clear();
}
