/*
 * Tests AdvImageLoader against the stub server. It checks that a server image reaches an ImageView
 * and is cached both in the item's private cache file and in memory. It also covers clearing the
 * disc cache without touching other files, the stub drawable for a null uri, failures without a
 * login or with a non-Item image id, and moving a memory-cache entry. Each display call records
 * either the loaded Bitmap or the FailReason in outcome.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvImageLoaderTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server(false);

    private final AdvImageLoader loader = app().getAdvImageLoader();
    private final ImageView imageView = new ImageView(app());
    /**
     * Written by the loading listener and polled by the test, so it is held in an atomic
     * reference.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private void display(String uri, Object imageId) {
        // R.drawable.ic_stat_main is the drawable shown when the uri is null.
        loader.displayImage(uri, imageId, imageView, R.drawable.ic_stat_main, -1, null, false, false,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        outcome.set(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        outcome.set(failReason);
                    }
                });
    }

    @Test
    public void anImageOfTheServerIsShownAndCachedInTheItemsFile() throws Exception {
        // Logging in first lets the loader fetch the protected file URL.
        TestSupport.logIn(server);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x8 PNG is encoded so that decoding succeeds.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final Item item = new Item();
        item.id = server.addFile(server.getRootId(), "p.png", png.toByteArray(), "image/png").id;
        final String uri = "/items/" + item.id + "/file";

        display(uri, item);
        await(() -> outcome.get() != null);

        assertTrue(outcome.get() instanceof Bitmap);
        // The bitmap handed to the listener is the same object set on the view.
        assertSame(outcome.get(), ((BitmapDrawable) imageView.getDrawable()).getBitmap());
        final File cached = app().getPathService().getPrivateCacheItemTransformationFile(item, uri);
        // The cache file for this item and uri holds exactly the downloaded bytes.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(cached.toPath()));
        assertTrue(loader.isInCacheMemory(uri));
        // An unrelated file that clearDiscCache must leave in place.
        final File own = new File(app().getFilesDir(), "own");
        assertTrue(own.createNewFile());
        loader.clearDiscCache();
        assertFalse(cached.exists());
        assertTrue(own.exists());

        display(null, item);
        // A null uri shows the stub drawable at once, with no waiting.
        assertEquals(R.drawable.ic_stat_main, shadowOf(imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutAUserOrWithAnUnknownUserObjectLoadingFails() {
        // Without a logged-in user, the download fails as IO_ERROR.
        display("/items/1/file", new Item() {{ id = 1; }});
        await(() -> outcome.get() != null);
        assertEquals(FailReason.FailType.IO_ERROR, ((FailReason) outcome.get()).getType());

        outcome.set(null);
        // An image id that is not an Item fails with an IllegalArgumentException as cause.
        display("/items/1/file", "not an item");
        await(() -> outcome.get() != null);
        assertTrue(((FailReason) outcome.get()).getCause() instanceof IllegalArgumentException);
    }

    @Test
    public void switchImageInMemoryMovesTheEntry() {
        final ImageSize size = new ImageSize(10, 10);
        final Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
        // The key combines uri and size through MemoryCacheUtil, matching the key the loader
        // itself uses.
        loader.getMemoryCache().put(MemoryCacheUtil.generateKey("/old", size), bitmap);

        // The same bitmap must end up under the /new key, with nothing left under /old.
        loader.switchImageInMemory("/old", "/new", size);

        assertSame(bitmap, loader.getMemoryCache().get(MemoryCacheUtil.generateKey("/new", size)));
        assertNull(loader.getMemoryCache().get(MemoryCacheUtil.generateKey("/old", size)));
        assertFalse(loader.isInCacheMemory("/old"));
    }
}
