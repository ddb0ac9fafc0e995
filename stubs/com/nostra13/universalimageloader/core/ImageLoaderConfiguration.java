/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import android.graphics.Bitmap;

public final class ImageLoaderConfiguration {

    final Context context;
    final int threadPoolSize;
    final int threadPriority;
    final BaseImageDownloader downloader;
    final DiscCacheAware discCache;
    final MemoryCacheAware<String, Bitmap> memoryCache;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        downloader = builder.downloader != null ? builder.downloader : new BaseImageDownloader(builder.context);
        // A disc cache that was never set stays null here, unlike the public Universal Image
        // Loader, whose build() fills in a default disc cache.
        discCache = builder.discCache;
        memoryCache = new LruMemoryCache(Runtime.getRuntime().maxMemory() / 8);
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY;
        private BaseImageDownloader downloader;
        private DiscCacheAware discCache;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public Builder threadPriority(int priority) {
            threadPriority = priority;
            return this;
        }

        public Builder imageDownloader(BaseImageDownloader imageDownloader) {
            downloader = imageDownloader;
            return this;
        }

        public Builder discCache(DiscCacheAware cache) {
            discCache = cache;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
