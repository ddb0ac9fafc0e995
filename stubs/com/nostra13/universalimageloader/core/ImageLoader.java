/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images on its worker threads: from the disc cache file the DiscCacheAware names, else
 * through the downloader into that file; decodes them and keeps them in memory under "uri_WxH";
 * displays them on the main thread.
 */
public class ImageLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The key each view waits for; a view given another image (or cancelled) drops the older one. */
    private final Map<ImageView, String> displayTasks = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ImageLoaderConfiguration configuration;
    private ExecutorService executor;

    public static ImageLoader create() {
        return new ImageLoader();
    }

    public synchronized void init(final ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
        executor = Executors.newFixedThreadPool(configuration.threadPoolSize, runnable -> {
            final Thread thread = new Thread(runnable, "image-loader");
            thread.setPriority(configuration.threadPriority);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Calling this or loadImage before init fails here with a NullPointerException on the missing
     * configuration, whereas the library checks first and throws IllegalStateException asking for
     * init.
     */
    public void displayImage(String uri, Object imageId, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        final ImageLoadingListener callback = listener != null ? listener : new SimpleImageLoadingListener();
        if (uri == null || uri.isEmpty()) {
            displayTasks.remove(imageView);
            callback.onLoadingStarted(uri, imageView);
            if (options.imageForEmptyUri != 0) {
                imageView.setImageResource(options.imageForEmptyUri);
            } else {
                imageView.setImageDrawable(null);
            }
            callback.onLoadingComplete(uri, imageView, null);
            return;
        }
        final ImageSize size = targetSize(imageView);
        final String key = MemoryCacheUtil.generateKey(uri, size);
        displayTasks.put(imageView, key);
        final Bitmap cached = configuration.memoryCache.get(key);
        if (cached != null) {
            callback.onLoadingStarted(uri, imageView);
            imageView.setImageBitmap(cached);
            callback.onLoadingComplete(uri, imageView, cached);
            return;
        }
        if (options.imageOnLoading != 0) {
            imageView.setImageResource(options.imageOnLoading);
        }
        callback.onLoadingStarted(uri, imageView);
        submit(uri, imageId, key, size, options, imageView, callback);
    }

    public void loadImage(String uri, Object imageId, DisplayImageOptions options, ImageLoadingListener listener) {
        final ImageSize size = targetSize(null);
        final String key = MemoryCacheUtil.generateKey(uri, size);
        listener.onLoadingStarted(uri, null);
        submit(uri, imageId, key, size, options, null, listener);
    }

    public void cancelDisplayTask(ImageView imageView) {
        displayTasks.remove(imageView);
    }

    public MemoryCacheAware<String, Bitmap> getMemoryCache() {
        return configuration.memoryCache;
    }

    public void clearMemoryCache() {
        configuration.memoryCache.clear();
    }

    public void clearDiscCache() {
        configuration.discCache.clear();
    }

    private void submit(final String uri, final Object imageId, final String key, final ImageSize size,
                        final DisplayImageOptions options, final ImageView imageView, final ImageLoadingListener listener) {
        executor.execute(() -> {
            Bitmap bitmap = null;
            FailReason failReason = null;
            try {
                bitmap = load(uri, imageId, size, options);
                if (bitmap == null) {
                    failReason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                } else if (options.cacheInMemory) {
                    configuration.memoryCache.put(key, bitmap);
                }
            } catch (IOException e) {
                failReason = new FailReason(FailReason.FailType.IO_ERROR, e);
            } catch (RuntimeException e) {
                // Only IOException and RuntimeException are caught. An OutOfMemoryError while
                // decoding therefore ends the task with no listener callback, and the view stays
                // in displayTasks, whereas the library reports it as a failure of type
                // OUT_OF_MEMORY.
                failReason = new FailReason(FailReason.FailType.UNKNOWN, e);
            }
            final Bitmap result = bitmap;
            final FailReason failure = failReason;
            mainHandler.post(() -> deliver(uri, key, imageView, options, listener, result, failure));
        });
    }

    private void deliver(String uri, String key, ImageView imageView, DisplayImageOptions options,
                         ImageLoadingListener listener, Bitmap bitmap, FailReason failReason) {
        if (imageView != null && !key.equals(displayTasks.get(imageView))) {
            listener.onLoadingCancelled(uri, imageView);
            return;
        }
        if (imageView != null) {
            displayTasks.remove(imageView);
        }
        if (failReason != null) {
            listener.onLoadingFailed(uri, imageView, failReason);
            return;
        }
        if (imageView != null) {
            if (options.displayer != null) {
                options.displayer.display(bitmap, imageView);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
        listener.onLoadingComplete(uri, imageView, bitmap);
    }

    private Bitmap load(String uri, Object imageId, ImageSize size, DisplayImageOptions options) throws IOException {
        final File file = configuration.discCache.get(uri, imageId);
        if (options.cacheOnDisc || uri.startsWith("file://")) {
            if (!file.exists()) {
                final File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                final File partial = new File(file.getPath() + ".part");
                try (InputStream in = configuration.downloader.getStream(uri, imageId);
                     OutputStream out = new FileOutputStream(partial)) {
                    final byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                if (!partial.renameTo(file)) {
                    throw new IOException("can't store " + file);
                }
                configuration.discCache.put(uri, file);
            }
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            return BitmapFactory.decodeFile(file.getPath(), decodeOptions(bounds, size, options));
        }
        try (InputStream in = configuration.downloader.getStream(uri, imageId)) {
            final BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inPreferredConfig = options.bitmapConfig;
            return BitmapFactory.decodeStream(in, null, decode);
        }
    }

    private static BitmapFactory.Options decodeOptions(BitmapFactory.Options bounds, ImageSize size,
                                                       DisplayImageOptions options) {
        final BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.bitmapConfig;
        int sample = 1;
        if (options.imageScaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2) {
            while (bounds.outWidth / (sample * 2) >= size.getWidth() && bounds.outHeight / (sample * 2) >= size.getHeight()) {
                sample *= 2;
            }
        }
        decode.inSampleSize = sample;
        return decode;
    }

    /** The view's size once laid out, else the screen's. */
    private ImageSize targetSize(ImageView imageView) {
        final DisplayMetrics metrics = configuration.context.getResources().getDisplayMetrics();
        int width = imageView != null ? imageView.getWidth() : 0;
        int height = imageView != null ? imageView.getHeight() : 0;
        return new ImageSize(width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels);
    }
}
