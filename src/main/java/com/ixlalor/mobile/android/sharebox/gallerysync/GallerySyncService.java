/*
 * Keeps one sync adapter for the whole process. The service creates it the first time it is needed
 * and hands its binder to the sync framework through onBind. A start command with the CANCEL
 * action cancels the gallery sync for the app account. Every start returns not sticky, so the
 * system does not restart the service on its own after killing it.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;

import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

public class GallerySyncService extends Service {

    public static final String ACTION_CANCEL = "CANCEL";

    private static final Object sSyncAdapterLock = new Object();
    private static GallerySyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The adapter is static and built under a static lock, so every instance of this service
        // reuses the same adapter and two creations that race cannot build two adapters.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new GallerySyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            ShareBoxLogger.d(this, "GallerySyncService.onStartCommand action=" + action);
            if (ACTION_CANCEL.equals(action)) {
                ContentResolver.cancelSync(ShareBoxAccountUtils.getAccount(this),
                        "com.packfnacsecurite.fnaccloud.gallery.stub.provider");
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onCreate before onBind, so the adapter is already set here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
