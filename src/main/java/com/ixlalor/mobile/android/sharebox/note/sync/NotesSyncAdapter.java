package com.ixlalor.mobile.android.sharebox.note.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Sends the local note changes to the server and brings the server's notes in.
 */
public class NotesSyncAdapter extends AbstractThreadedSyncAdapter {

    public NotesSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // TODO [H]
    }
}
