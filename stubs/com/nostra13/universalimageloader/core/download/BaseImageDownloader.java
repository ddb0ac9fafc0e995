/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** file:// URIs are read from the file; anything else goes through getStreamFromOtherSource. */
public class BaseImageDownloader {

    protected final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public InputStream getStream(String imageUri, Object extra) throws IOException {
        if (imageUri.startsWith("file://")) {
            return new FileInputStream(Uri.parse(imageUri).getPath());
        }
        return getStreamFromOtherSource(imageUri, extra);
    }

    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        throw new UnsupportedOperationException("no source for " + imageUri);
    }
}
