/*
 * Tests gallery sync. GallerySyncAdapter pulls image and video entries from the stub server into
 * the local database, including ones inside subfolders, and skips other types. It reports progress
 * to a state holder whose callback runs on the main thread. GallerySyncUtils makes the account
 * syncable with a daily periodic sync, keeps an explicit opt-out unless forced, and can request an
 * expedited manual sync. GallerySyncService's cancel action ends that sync.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GallerySyncAdapterTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server(true);

    /**
     * The sync authority used by every sync call in this class.
     */
    private static final String AUTHORITY = "com.packfnacsecurite.fnaccloud.gallery.stub.provider";

    private Account account;

    @Before
    public void setUp() {
        account = ShareBoxAccountUtils.getAccount(app());
    }

    @Test
    public void theServersPhotosArriveWithTheirProgress() throws Exception {
        // One photo at the root, one video inside a subfolder and one text file at the root.
        final int photo = server.addFile(server.getRootId(), "a.jpg", new byte[]{1}, "image/jpeg").id;
        final int video = server.addFile(server.addFolder(server.getRootId(), "Trip").id, "b.mp4", new byte[]{2}, "video/mp4").id;
        final int text = server.addFile(server.getRootId(), "c.txt", new byte[]{3}, "text/plain").id;
        final GallerySyncStateHolder state = app().getGallerySyncStateHolder();
        final List<String> seen = new ArrayList<>();
        // Fails if a progress report arrives off the main thread; otherwise records it as
        // "starting progress/total".
        state.setOnProgressChangedCallback(() -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            seen.add(state.starting() + " " + state.progress() + "/" + state.total());
        });

        final SyncResult result = new SyncResult();
        // The sync runs on its own thread so that its reports must be posted to the main looper;
        // joining and then idling the looper delivers them all before the asserts.
        final Thread syncThread = new Thread(() ->
                new GallerySyncAdapter(app(), true).onPerformSync(account, new Bundle(), AUTHORITY, null, result));
        syncThread.start();
        syncThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(result.hasError());
        assertEquals("a.jpg", app().getDatabaseService().getItem(photo).name);
        assertEquals("b.mp4", app().getDatabaseService().getItem(video).name);
        // The text file is not stored locally.
        assertNull(app().getDatabaseService().getItem(text));
        // Five progress reports in all; the last reports not starting, with both media items of a
        // total of 2 done.
        assertEquals(5, seen.size());
        assertEquals("false 2/2", seen.get(4));
        assertTrue(app().getPreferencesService().getLastGallerySyncDate() > 0);
    }

    @Test
    public void configurationForcedSyncAndCancel() {
        // Without forcing, the account becomes syncable, is not synced automatically and gets one
        // periodic sync of 86400 seconds, one day.
        GallerySyncUtils.configureGallerySync(account, false);
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertFalse(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(86400, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        // An account already marked unsyncable stays at 0 unless the forcing flag is true.
        ContentResolver.setIsSyncable(account, AUTHORITY, 0);
        GallerySyncUtils.configureGallerySync(account, false);
        assertEquals(0, ContentResolver.getIsSyncable(account, AUTHORITY));
        GallerySyncUtils.configureGallerySync(account, true);
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));

        // The forced request carries the manual and expedited flags plus the app's own extra, and
        // the shadow then reports the sync as active.
        GallerySyncUtils.forceFullSync(account);
        final Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));
        assertTrue(extras.getBoolean("com.ixlalor.mobile.android.sharebox.gallerysync.EXTRAS_REQUESTED"));
        assertTrue(ContentResolver.isSyncActive(account, AUTHORITY));

        // Delivering the cancel action through onStartCommand stops the active sync.
        Robolectric.buildService(GallerySyncService.class, new Intent(GallerySyncService.ACTION_CANCEL)).create().startCommand(0, 1);
        assertFalse(ContentResolver.isSyncActive(account, AUTHORITY));
    }
}
