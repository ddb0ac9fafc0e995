/*
 * Pulls the whole gallery list with one blocking GET of /gallery through OperationService.call on
 * the sync thread, then saves the items one by one with DatabaseService. Each saved item is
 * counted in SyncResult and published to the state holder as progress against the total set just
 * before the loop. The starting flag brackets the whole run, so observers see a sync in progress
 * even while the list is still downloading.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

import java.util.List;

/**
 * Brings the server's gallery (the photos and videos of the user's tree) into the local items
 * table, reporting its total and progress through the application's GallerySyncStateHolder. A
 * cancelled sync (its thread interrupted) stops between items.
 */
public class GallerySyncAdapter extends AbstractThreadedSyncAdapter {

    public GallerySyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        final ShareBoxApplication application = (ShareBoxApplication) getContext().getApplicationContext();
        final GallerySyncStateHolder state = application.getGallerySyncStateHolder();
        // Raised before the request. The finally block lowers it after success, failure, an
        // interrupt return or a runtime exception alike.
        state.setStarting(true);
        try {
            final List<Item> gallery = application.getOperationService().call(HttpRequest.METHOD_GET, "/gallery", null,
                    new TypeToken<List<Item>>() {
                    });
            state.setTotal(gallery.size());
            for (int i = 0; i < gallery.size(); i++) {
                // Checked before each save, so items already saved stay in the table while the
                // last-sync date below is not updated.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                application.getDatabaseService().saveItem(gallery.get(i));
                syncResult.stats.numEntries++;
                // Progress counts saved items: after the third save it reads 3 out of the total.
                state.setProgress(i + 1);
            }
            // Reached only when every item was saved, so a failed or interrupted sync keeps the
            // previous date.
            application.getPreferencesService().setLastGallerySyncDate(System.currentTimeMillis());
        } catch (OperationException e) {
            ShareBoxLogger.e(this, "gallery sync failed", e);
            // Maps the failure onto SyncResult stats: a 401 is counted as an auth error and
            // anything else as an I/O error.
            OperationService.countSyncFailure(syncResult, e);
        } finally {
            state.setStarting(false);
        }
    }
}
