/*
 * Wraps Universal Image Loader so the app's images load into ImageViews or RemoteViews. The
 * constructor configures the loader once, with a custom downloader and a custom disc cache. The
 * downloader fetches backend-relative image paths, and only for an authenticated user. The disc
 * cache picks each file's location from the Item, Album or Share passed as imageId alongside the
 * URI. The displayImage overloads all funnel into one method, which shows or hides a stub view and
 * switches the ImageView scale type as a load starts, fails or completes. Memory-cache helpers
 * find, move or drop bitmaps by their URI-based keys.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RemoteViews;

import com.github.kevinsawicki.http.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.BaseDiscCache;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AdvImageLoader {

    private final Configuration configuration;

    private final Context context;

    private ImageLoader imageLoader = ImageLoader.create();

    private final PathService pathService;

    private final AdvHttpRequester advHttpRequester;

    public AdvImageLoader(Context context, Configuration configuration, PathService pathService, AdvHttpRequester advHttpRequester) {
        super();
        this.context = context;
        this.configuration = configuration;
        this.pathService = pathService;
        this.advHttpRequester = advHttpRequester;
        // init() must run before any display or load call, so the constructor does it last, once
        // every field it reads is set.
        init();
    }

    void init() {
        // A single download thread at minimum priority makes disc and network loads run one at a
        // time without competing with UI work.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(1).threadPriority(Thread.MIN_PRIORITY)
                .imageDownloader(new CustomImageDownloader(context)).discCache(buildDiscCache()).build();
        imageLoader.init(config);
    }

    private DiscCacheAware buildDiscCache() {
        // The cache root is the app directory, but get() decides where each entry lives, based on
        // the object passed as imageId.
        return new BaseDiscCache(pathService.getAppDir()) {
            @Override
            public File get(String imageUri, Object imageId) {

                File cachedFile = null;
                if (imageUri.startsWith("file://")) {
                    cachedFile = new File(Uri.parse(imageUri).getPath());
                } else if (imageId instanceof Item) {
                    Item item = (Item) imageId;
                    cachedFile = pathService.getPrivateCacheItemTransformationFile(item, imageUri);
                } else if (imageId instanceof Album) {
                    Album album = (Album) imageId;
                    // Albums are cached under their item id, so they share the item file layout.
                    cachedFile = pathService.getPrivateCacheItemTransformationFile(album.itemId.intValue(), imageUri);
                } else if (imageId instanceof Share) {
                    final Share share = (Share) imageId;
                    cachedFile = pathService.getPrivateCacheShareTransformationFile(share, imageUri);
                } else {
                    // Any other imageId, null included, fails here, so every non-file display or
                    // load must pass an Item, Album or Share.
                    throw new IllegalArgumentException("Unknown cache entry with key " + imageUri + " for user object " + imageId);
                }
                return cachedFile;
            }

            @Override
            public void put(final String key, final File file) {
            }
        };
    }

    private DisplayImageOptions buildDisplayImageOptions(int emptyUri, int onLoading) {
        return buildBaseDisplayImageOptions(emptyUri, onLoading).build();
    }

    private DisplayImageOptions buildFadeInDisplayImageOptions(int emptyUri, int onLoading) {
        // Uses the same options as a plain display, plus a 400 ms fade when the bitmap is set.
        return buildBaseDisplayImageOptions(emptyUri, onLoading).asyncDisplayer(new FadeInBitmapDisplayer(400)).build();
    }

    private DisplayImageOptions.Builder buildBaseDisplayImageOptions(int emptyUri, int onLoading) {
        DisplayImageOptions.Builder builder = buildBaseLoadImageOptions();
        builder.showImageForEmptyUri(emptyUri);
        // -1 is the sentinel for no loading placeholder; any other value is a drawable resource
        // shown while the load runs.
        if (onLoading != -1) {
            builder.showImageOnLoading(onLoading);
        }
        return builder;
    }

    private DisplayImageOptions.Builder buildBaseLoadImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // RGB_565 uses two bytes per pixel with no alpha, half of ARGB_8888. Power-of-two
        // subsampling decodes large images at 1/2, 1/4 and so on of their full size.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.cacheOnDisc(true).cacheInMemory(true);
        return builder;
    }

    private void nativeDisplayImage(final String imageUri, final Object imageId, final ImageView imageView, final int emptyUri,
            final int onLoading, final boolean fadeIn, final ImageLoadingListener imageLoadingListener) {

        // A null URI skips the loader entirely: the empty image is set directly and no listener
        // callback fires.
        if (imageUri == null) {
            imageView.setImageResource(emptyUri);
        } else {
            imageLoader.displayImage(imageUri, imageId, imageView, fadeIn ? buildFadeInDisplayImageOptions(emptyUri, onLoading) : buildDisplayImageOptions(
                    emptyUri, onLoading), imageLoadingListener);
        }

    }

    private void nativeLoadImage(final String imageUri, final Object imageId, ImageLoadingListener listener) {
        // Loads without a target view, using the base options with no placeholders, and reports
        // only through the listener.
        imageLoader.loadImage(imageUri, imageId, buildBaseLoadImageOptions().build(), listener);
    }

    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    public void clearDiscCache() {
        imageLoader.clearDiscCache();
    }

    public void removeImageFromMemory(final String imageUri) {
        if (imageUri == null) {
            return;
        }
        final MemoryCacheAware<String, Bitmap> memoryCache = imageLoader.getMemoryCache();
        // A URI can be cached at several target sizes, each under its own key, and all of them are
        // removed.
        final List<String> memoryCacheKeys = MemoryCacheUtil.findCacheKeysForImageUri(imageUri, memoryCache);
        for (String key : memoryCacheKeys) {
            memoryCache.remove(key);
        }
    }

    public void switchImageInMemory(final String imageUriFrom, final String imageUriTo, ImageSize targetSize) {
        final MemoryCacheAware<String, Bitmap> memoryCache = imageLoader.getMemoryCache();

        // Both keys use the same target size, so the bitmap moves only for that one size; other
        // sizes of the source URI stay cached.
        final String keyFrom = MemoryCacheUtil.generateKey(imageUriFrom, targetSize);
        final String keyTo = MemoryCacheUtil.generateKey(imageUriTo, targetSize);

        final Bitmap bitmapFrom = memoryCache.get(keyFrom);
        if (bitmapFrom != null) {
            memoryCache.put(keyTo, bitmapFrom);
        }
        // The source key is removed even when it held nothing; in that case the target key is left
        // untouched.
        memoryCache.remove(keyFrom);

    }

    public boolean isInCacheMemory(final String imageUri) {
        if (imageUri == null) {
            return false;
        }
        final MemoryCacheAware<String, Bitmap> memoryCache = imageLoader.getMemoryCache();
        for (String key : memoryCache.keys()) {
            // Prefix match, because each key is the URI followed by "_" and a size suffix.
            if (key.startsWith(imageUri + "_")) {
                ShareBoxLogger.d(this, imageUri + " is in memory");
                return true;
            }
        }
        return false;
    }

    public void displayImage(final String imageUri, final Object imageId, final RemoteViews remoteViews, final int resid) {
        // RemoteViews cannot be driven by the loader directly. The bitmap is loaded without a view
        // and set into the given view id on success; failure and cancellation leave the
        // RemoteViews unchanged.
        nativeLoadImage(imageUri, imageId, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                remoteViews.setImageViewBitmap(resid, loadedImage);
            }
        });
    }

    /**
     * Every other display overload ends here. Example: with manageScaleType true and the default
     * scale types, the ImageView is CENTER_INSIDE while its placeholder shows and CENTER_CROP once
     * the bitmap arrives.
     */
    public void displayImage(final String imageUri, final Object imageId, final ImageView imageView, final int emptyUri, final int onLoading,
            final View stubView, final boolean fadeIn, final boolean manageScaleType, final ScaleType initScaleType, final ScaleType onCompleteScaleType,
            final ImageLoadingListener imageLoadingListener) {

        if (manageScaleType) {
            imageView.setScaleType(initScaleType);
        }
        // With a null URI no callback will ever hide the stub, so it is hidden here up front.
        if (imageUri == null && stubView != null) {
            stubView.setVisibility(View.GONE);
        }
        // The wrapper calls the caller's listener first, then adjusts the stub and the scale type.
        nativeDisplayImage(imageUri, imageId, imageView, emptyUri, onLoading, fadeIn, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (imageLoadingListener != null) {
                    imageLoadingListener.onLoadingStarted(imageUri, view);
                }
                if (stubView != null) {
                    // The stub view is visible only while a load is in flight.
                    stubView.setVisibility(View.VISIBLE);
                }
                if (manageScaleType) {
                    imageView.setScaleType(initScaleType);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (imageLoadingListener != null) {
                    imageLoadingListener.onLoadingFailed(imageUri, view, failReason);
                }
                if (stubView != null) {
                    stubView.setVisibility(View.GONE);
                }
                if (manageScaleType) {
                    // On failure the initial scale type is restored, so the empty or error image
                    // is laid out the same way the placeholder was.
                    imageView.setScaleType(initScaleType);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageLoadingListener != null) {
                    imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
                }
                if (stubView != null) {
                    stubView.setVisibility(View.GONE);
                }
                if (manageScaleType) {
                    imageView.setScaleType(onCompleteScaleType);
                }
            }

            // Cancellation only forwards to the caller; stub visibility and scale type stay as
            // they were.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (imageLoadingListener != null) {
                    imageLoadingListener.onLoadingCancelled(imageUri, view);
                }
            }
        });
    }

    public void displayImage(final String imageUri, final Object imageId, final ImageView imageView, final int emptyUri, final int onLoading,
            final View stubView, final boolean fadeIn, final boolean manageScaleType, final ImageLoadingListener imageLoadingListener) {
        // Defaults: CENTER_INSIDE while loading, CENTER_CROP when the load completes.
        displayImage(imageUri, imageId, imageView, emptyUri, onLoading, stubView, fadeIn, manageScaleType, ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP,
                imageLoadingListener);
    }

    public void displayImage(final String imageUri, final Object imageId, final ImageView imageView, final int emptyUri, final int onLoading,
            final View stubView, final boolean fadeIn, final boolean manageScaleType) {
        displayImage(imageUri, imageId, imageView, emptyUri, onLoading, stubView, fadeIn, manageScaleType, ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP, null);
    }

    public void displayImage(final String imageUri, final Object imageId, final ImageView imageView, final int emptyUri, final View stubView, final boolean fadeIn,
            final boolean manageScaleType) {
        // emptyUri also serves as the loading placeholder.
        displayImage(imageUri, imageId, imageView, emptyUri, emptyUri, stubView, fadeIn, manageScaleType, ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP, null);
    }

    public void displayImage(final String imageUri, final Object imageId, final ImageView imageView, final int emptyUri, final View stubView, final boolean fadeIn,
            final boolean manageScaleType, ScaleType scaleTypeInit, ScaleType scaleTypeComplete) {
        displayImage(imageUri, imageId, imageView, emptyUri, emptyUri, stubView, fadeIn, manageScaleType, scaleTypeInit, scaleTypeComplete, null);
    }

    public void displayImage(final String imageUri, final Object imageId, final ImageView imageView, final int emptyUri, final boolean fadeIn,
            final boolean manageScaleType) {
        // No stub view is passed, so only the ImageView and its scale type are managed.
        displayImage(imageUri, imageId, imageView, emptyUri, null, fadeIn, manageScaleType);
    }

    public ImageLoader getNative() {
        // Exposes the underlying loader; calls made on it share this instance's configuration and
        // caches.
        return imageLoader;
    }

    public MemoryCacheAware<String, Bitmap> getMemoryCache() {
        return imageLoader.getMemoryCache();
    }

    public void cancelImageLoading(ImageView imageView) {
        // Cancels any pending display task bound to this view, so a reused view does not later
        // receive an older image.
        imageLoader.cancelDisplayTask(imageView);
    }

    private String completeURL(String url) {
        if (url == null) {
            return null;
        }
        return configuration.baseUrl + url;
    }

    private final class CustomImageDownloader extends BaseImageDownloader {
        public CustomImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            final ShareBoxApplication shareBoxApplication = (ShareBoxApplication) context.getApplicationContext();
            // No download is attempted for an unauthenticated user; the IOException makes the
            // loader report a failed load.
            if (shareBoxApplication == null || !shareBoxApplication.isUserAuthenticated()) {
                throw new IOException("error while downloading " + imageUri);
            }
            try {
                HttpRequest httpRequest = HttpRequest.get(completeURL(imageUri));
                // The request passes through advHttpRequester.configure before its response body
                // is returned to the loader as the stream.
                return advHttpRequester.configure(httpRequest).stream();
            } catch (HttpRequest.HttpRequestException httpRequestException) {
                ShareBoxLogger.e(this, "error while downloading " + imageUri, httpRequestException);
                // HttpRequestException is unchecked, so it is rethrown as the IOException this
                // method declares, and the loader treats it as a failed load.
                throw new IOException("error while downloading " + imageUri);
            }
        }
    }
}
