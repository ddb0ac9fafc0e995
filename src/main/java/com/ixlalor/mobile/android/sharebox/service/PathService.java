package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;

import java.io.File;

/**
 * Where the app keeps its files: cached transformations (thumbnails, previews) per item or share.
 */
public class PathService {

    private final Context context;

    public PathService(Context context) {
        this.context = context;
    }

    /** The image disc cache's root: the cached transformations and nothing else. */
    public File getAppDir() {
        return new File(context.getCacheDir(), "transformations");
    }

    public File getPrivateCacheItemTransformationFile(Item item, String imageUri) {
        return getPrivateCacheItemTransformationFile(item.id.intValue(), imageUri);
    }

    public File getPrivateCacheItemTransformationFile(int itemId, String imageUri) {
        return cacheFile("items/" + itemId, imageUri);
    }

    public File getPrivateCacheShareTransformationFile(Share share, String imageUri) {
        return cacheFile("shares/" + share.key, imageUri);
    }

    /**
     * One file per image URI in the folder, named after the URI's hash.
     */
    private File cacheFile(String folder, String imageUri) {
        final File dir = new File(getAppDir(), folder);
        dir.mkdirs();
        return new File(dir, Integer.toHexString(imageUri.hashCode()));
    }
}
