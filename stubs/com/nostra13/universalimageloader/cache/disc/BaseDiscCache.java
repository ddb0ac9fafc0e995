/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

public abstract class BaseDiscCache implements DiscCacheAware {

    protected final File cacheDir;

    public BaseDiscCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public void clear() {
        delete(cacheDir, false);
    }

    private static void delete(File file, boolean self) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
