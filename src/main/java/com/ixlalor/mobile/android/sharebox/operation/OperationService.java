/*
 * Entry point for server calls. run numbers each operation, gives HTTP operations the shared
 * requester, executes them on a two-thread pool and posts the outcome to the main thread. The
 * named methods each build a JsonHttpOperation for one server resource and pass it to run. call
 * runs the same kind of operation synchronously for the sync adapters, and countSyncFailure
 * records their failures in SyncResult. Abort is checked only when the answer reaches the main
 * thread, so an aborted operation still runs to its end.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import android.content.SyncResult;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs operations off the main thread and answers their listeners on it: operationFinished or
 * operationFailed, then operationTerminated. An aborted operation gets no callback.
 */
public class OperationService {

    private final AdvHttpRequester advHttpRequester;
    private final JsonTransformer jsonTransformer;
    private final DatabaseService databaseService;
    /**
     * At most two operations run at once; further ones wait in the executor's unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Posting through the main looper is what puts every listener callback on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * incrementAndGet gives the first operation id 1, and ids stay distinct across both pool
     * threads.
     */
    private final AtomicInteger operationIds = new AtomicInteger();

    public OperationService(AdvHttpRequester advHttpRequester, JsonTransformer jsonTransformer,
                            DatabaseService databaseService) {
        this.advHttpRequester = advHttpRequester;
        this.jsonTransformer = jsonTransformer;
        this.databaseService = databaseService;
    }

    public <T> Operation run(final Operation operation, final BaseOperationResultListener<T> listener) {
        operation.setOperationId(operationIds.incrementAndGet());
        // Only HTTP operations receive the requester; other operations run with what they already
        // hold.
        if (operation instanceof AbstractHttpOperation) {
            ((AbstractHttpOperation) operation).setAdvHttpRequester(advHttpRequester);
        }
        executor.execute(() -> {
            Object result = null;
            OperationException error = null;
            try {
                result = operation.start();
            } catch (OperationException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new OperationException(e);
            }
            // Copied into final locals because the lambda posted below needs effectively final
            // values.
            final Object finalResult = result;
            final OperationException finalError = error;
            mainHandler.post(() -> answer(operation, listener, finalResult, finalError));
        });
        return operation;
    }

    @SuppressWarnings("unchecked")
    private <T> void answer(Operation operation, BaseOperationResultListener<T> listener, Object result,
                            OperationException error) {
        // Checked at delivery, so an abort that arrives after the work is done but before this
        // post runs still suppresses the callbacks. A null listener means nobody is told.
        if (operation.isAborted() || listener == null) {
            return;
        }
        if (error == null) {
            // Unchecked cast: the listener's T must match the operation's TypeToken, as getItem
            // pairs TypeToken<Item> with a listener of Item. A mismatch surfaces as a
            // ClassCastException inside the listener.
            listener.operationFinished(operation, (T) result);
        } else {
            listener.operationFailed(operation, error);
        }
        // Follows either outcome, which makes it the place for cleanup.
        listener.operationTerminated(operation);
    }

    /**
     * Sends the request on the calling thread, for work already off the main thread (the sync
     * adapters), and returns the JSON answer as a bean.
     */
    @SuppressWarnings("unchecked")
    public <T> T call(String method, String resourceUrl, Object body, TypeToken<T> type) throws OperationException {
        // A fresh operation gets no operation id and no listener; its errors are thrown to the
        // caller.
        final JsonHttpOperation<T> operation = new JsonHttpOperation<>(method, resourceUrl, jsonTransformer, type, body);
        operation.setAdvHttpRequester(advHttpRequester);
        return (T) operation.start();
    }

    /**
     * Counts a sync's failed request: refused credentials (401) as an auth error, anything else as
     * an I/O error.
     */
    public static void countSyncFailure(SyncResult syncResult, OperationException e) {
        // For example, a FailOperationException with code 500, or any other exception type, lands
        // in numIoExceptions.
        if (e instanceof FailOperationException && ((FailOperationException) e).getCode() == 401) {
            syncResult.stats.numAuthExceptions++;
        } else {
            syncResult.stats.numIoExceptions++;
        }
    }

    public void cancelOperation(Operation operation) {
        // Accepts null, so callers can pass a field that was never started.
        if (operation != null) {
            operation.abort();
        }
    }

    /**
     * The configuration of the user whose credentials the requester holds; the server refuses
     * wrong ones.
     */
    public Operation getConfig(BaseOperationResultListener<Config> listener) {
        return run(new JsonHttpOperation<>(HttpRequest.METHOD_GET, "/config", jsonTransformer, new TypeToken<Config>() {
        }), listener);
    }

    public Operation getItem(int itemId, BaseOperationResultListener<Item> listener) {
        return run(new JsonHttpOperation<>(HttpRequest.METHOD_GET, "/items/" + itemId, jsonTransformer, new TypeToken<Item>() {
        }), listener);
    }

    public Operation getChildren(int parentId, BaseOperationResultListener<List<Item>> listener) {
        return run(new JsonHttpOperation<>(HttpRequest.METHOD_GET, "/items/" + parentId + "/children", jsonTransformer,
                new TypeToken<List<Item>>() {
                }), listener);
    }

    public Operation getFolders(int parentId, BaseOperationResultListener<List<Item>> listener) {
        return run(new JsonHttpOperation<>(HttpRequest.METHOD_GET, "/items/" + parentId + "/folders", jsonTransformer,
                new TypeToken<List<Item>>() {
                }), listener);
    }

    /**
     * Links the share of the key into the user's tree.
     */
    public Operation importShare(String shareKey, BaseOperationResultListener<Boolean> listener) {
        // Uri.encode escapes the key, so characters such as '/' or '?' cannot change the path.
        return run(new JsonHttpOperation<>(HttpRequest.METHOD_POST, "/shares/" + Uri.encode(shareKey) + "/import", jsonTransformer,
                new TypeToken<Boolean>() {
                }), listener);
    }

    /**
     * Uploads each file into the folder; each item the server returns is stored.
     */
    public void sendFilesInBackground(int parentId, List<Pair<Item, File>> items) {
        for (final Pair<Item, File> pair : items) {
            // One operation per pair, all queued at once on the shared pool, so at most two
            // uploads run together and they may finish in any order. The name is encoded into the
            // query string.
            final UploadFileOperation operation = new UploadFileOperation("/items/" + parentId + "/files?name="
                    + Uri.encode(pair.first.name), pair.first, pair.second, jsonTransformer);
            // Upload progress is only logged, never shown.
            operation.setProgressOperationHandler((fileSize, done) ->
                    ShareBoxLogger.d(this, pair.first.name + ": " + done + "/" + fileSize));
            run(operation, new BaseOperationResultListener<Item>() {
                @Override
                public void operationFinished(Operation operation, Item item) {
                    // Runs on the main thread, since all listener callbacks are posted there.
                    databaseService.saveItem(item);
                }

                @Override
                public void operationFailed(Operation operation, OperationException e) {
                    ShareBoxLogger.e(OperationService.this, "upload of " + pair.first.name + " failed", e);
                }
            });
        }
    }

    /**
     * Makes the server forget which files instant upload has sent.
     */
    public Operation clearInstantUploadFingerprints(BaseOperationResultListener<Void> listener) {
        // The answer is not used; an empty body decodes to null for Void.
        return run(new JsonHttpOperation<>(HttpRequest.METHOD_DELETE, "/instantupload/fingerprints", jsonTransformer,
                new TypeToken<Void>() {
                }), listener);
    }
}
