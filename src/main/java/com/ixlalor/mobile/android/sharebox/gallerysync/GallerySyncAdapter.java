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
import com.ixlalor.mobile.android.sharebox.operation.JsonHttpOperation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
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
    @SuppressWarnings("unchecked")
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        final ShareBoxApplication application = (ShareBoxApplication) getContext().getApplicationContext();
        final GallerySyncStateHolder state = application.getGallerySyncStateHolder();
        state.setStarting(true);
        try {
            final JsonHttpOperation<List<Item>> operation = new JsonHttpOperation<>(HttpRequest.METHOD_GET, "/gallery",
                    application.getJsonTransformer(), new TypeToken<List<Item>>() {
            });
            operation.setAdvHttpRequester(application.getAdvHttpRequester());
            final List<Item> gallery = (List<Item>) operation.start();
            state.setTotal(gallery.size());
            for (int i = 0; i < gallery.size(); i++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                application.getDatabaseService().saveItem(gallery.get(i));
                syncResult.stats.numEntries++;
                state.setProgress(i + 1);
            }
            application.getPreferencesService().setLastGallerySyncDate(System.currentTimeMillis());
        } catch (FailOperationException e) {
            ShareBoxLogger.e(this, "gallery sync refused", e);
            if (e.getCode() == 401) {
                syncResult.stats.numAuthExceptions++;
            } else {
                syncResult.stats.numIoExceptions++;
            }
        } catch (OperationException e) {
            ShareBoxLogger.e(this, "gallery sync failed", e);
            syncResult.stats.numIoExceptions++;
        } finally {
            state.setStarting(false);
        }
    }
}
