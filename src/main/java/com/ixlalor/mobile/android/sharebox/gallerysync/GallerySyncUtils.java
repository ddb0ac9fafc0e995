package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

public class GallerySyncUtils {

    /**
     * Runs a full sync if possible
     */
    public static void askFullSync(final Account account) {
        // With empty extras, the request follows the user's sync settings.
        final Bundle bundle = new Bundle();
        ContentResolver.requestSync(account, "com.packfnacsecurite.fnaccloud.gallery.stub.provider", bundle);
    }

    /**
     * Force a sync even if sync is disabled
     */
    public static void forceFullSync(final Account account) {
        final Bundle bundle = new Bundle();
        // A manual sync ignores the sync settings and backoff, and an expedited one goes ahead of
        // other pending syncs.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean("com.ixlalor.mobile.android.sharebox.gallerysync.EXTRAS_REQUESTED", true);

        ContentResolver.requestSync(account, "com.packfnacsecurite.fnaccloud.gallery.stub.provider", bundle);
    }

    /**
     * Adds a periodic sync
     *
     * @param seconds
     */
    public static void addPeriodicSync(final Account account, final int seconds) {
        ContentResolver.addPeriodicSync(account, "com.packfnacsecurite.fnaccloud.gallery.stub.provider",
                new Bundle(), seconds);
    }

    /**
     * Removes the periodic sync
     */
    public static void removePeriodicSync(final Account account) {
        // A periodic sync is matched on account, authority and extras, so this empty bundle must
        // equal the one given in addPeriodicSync.
        ContentResolver.removePeriodicSync(account, "com.packfnacsecurite.fnaccloud.gallery.stub.provider",
                new Bundle());
    }

    /**
     * Activate scheduled daily sync and disable automatic, change only done with explicit param.
     *
     * @param forceOverwrite reconfigure even if sync is already configured
     */
    public static void configureGallerySync(final Account account, boolean forceOverwrite) {
        // A negative syncable state means it was never set, so this configures only once unless
        // forced.
        if (ContentResolver.getIsSyncable(account, "com.packfnacsecurite.fnaccloud.gallery.stub.provider") < 0
                || forceOverwrite) {
            ContentResolver.setIsSyncable(account, "com.packfnacsecurite.fnaccloud.gallery.stub.provider", 1);
            ContentResolver.setSyncAutomatically(account, "com.packfnacsecurite.fnaccloud.gallery.stub.provider",
                    false);
            // 24 * 60 * 60 = 86400 seconds, one day.
            GallerySyncUtils.addPeriodicSync(account, 24 * 60 * 60);
        }
    }
}
