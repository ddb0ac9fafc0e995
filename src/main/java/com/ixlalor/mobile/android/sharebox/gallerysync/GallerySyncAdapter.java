package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Brings the server's gallery into the local items table.
 */
public class GallerySyncAdapter extends AbstractThreadedSyncAdapter {

    public GallerySyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // TODO [I]
    }
}
