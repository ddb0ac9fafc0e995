/*
 * Hosts the notes sync adapter for the system: a single adapter, kept in a static field, is built
 * lazily under a lock in onCreate, and its binder is returned from every onBind.
 */
package com.ixlalor.mobile.android.sharebox.note.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

public class NotesSyncService extends Service {

    private static NotesSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        ShareBoxLogger.d(this, "onCreate, creating NotesSyncAdapter");
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new NotesSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
