/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {

    final int imageForEmptyUri;
    final int imageOnLoading;
    final Bitmap.Config bitmapConfig;
    final ImageScaleType imageScaleType;
    final boolean cacheOnDisc;
    final boolean cacheInMemory;
    final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        imageForEmptyUri = builder.imageForEmptyUri;
        imageOnLoading = builder.imageOnLoading;
        bitmapConfig = builder.bitmapConfig;
        imageScaleType = builder.imageScaleType;
        cacheOnDisc = builder.cacheOnDisc;
        cacheInMemory = builder.cacheInMemory;
        displayer = builder.displayer;
    }

    public static class Builder {
        private int imageForEmptyUri;
        private int imageOnLoading;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private boolean cacheOnDisc;
        private boolean cacheInMemory;
        /**
         * No displayer is set by default here; it stays null, and this stub's ImageLoader then
         * sets the bitmap directly, whereas the library's builder starts with a simple displayer.
         */
        private BitmapDisplayer displayer;

        public Builder showImageForEmptyUri(int imageRes) {
            imageForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            imageOnLoading = imageRes;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            imageScaleType = type;
            return this;
        }

        public Builder cacheOnDisc(boolean cache) {
            cacheOnDisc = cache;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder asyncDisplayer(BitmapDisplayer bitmapDisplayer) {
            displayer = bitmapDisplayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
