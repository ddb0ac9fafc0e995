/*
 * Wraps ContentResolver sync calls for the notes authority, and configureNotesSync chains them to
 * switch syncing on for an account and start a first sync.
 */
package com.ixlalor.mobile.android.sharebox.note.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import com.ixlalor.mobile.android.sharebox.note.db.NotesContract;

public class NotesSyncUtils {

    public static void askFullSync(Account account) {
        ContentResolver.requestSync(account, NotesContract.AUTHORITY, new Bundle());
    }

    public static void forceFullSync(Account account) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, NotesContract.AUTHORITY, extras);
    }

    public static void addPeriodicSync(Account account, int periode) {
        // The period is in seconds. removePeriodicSync passes the same empty extras, because
        // periodic syncs are matched by account, authority and extras.
        ContentResolver.addPeriodicSync(account, NotesContract.AUTHORITY, new Bundle(), periode);
    }

    public static void removePeriodicSync(Account account) {
        ContentResolver.removePeriodicSync(account, NotesContract.AUTHORITY, new Bundle());
    }

    public static void configureNotesSync(Account account, boolean syncOnce) {
        // If the SyncAdapter is not syncable yet or if we force it, enable it and trigger a sync
        if (ContentResolver.getIsSyncable(account, NotesContract.AUTHORITY) < 0 || syncOnce) {
            // A negative getIsSyncable result means syncability is not yet decided; after this it
            // is 1, so later calls with syncOnce false do nothing. The 3600 seconds set an hourly
            // periodic sync alongside the immediate manual, expedited one.
            ContentResolver.setIsSyncable(account, NotesContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, NotesContract.AUTHORITY, true);
            NotesSyncUtils.addPeriodicSync(account, 3600);
            NotesSyncUtils.forceFullSync(account);
        }
    }
}
