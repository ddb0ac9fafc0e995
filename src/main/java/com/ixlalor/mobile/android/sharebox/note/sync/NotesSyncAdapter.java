/*
 * Two-way note sync over a single query of every local row. Each row is first pushed to the server
 * according to its FLAG. The local follow-up is queued in a batch, and the server id and version
 * of each note the server holds are recorded in syncedVersions. A GET of /notes is then matched
 * against that map: missing ids are inserted, higher versions are updated, and ids the server no
 * longer lists are deleted. Nothing is written locally until the single applyBatch at the end, so
 * a failed request drops the batch and leaves every FLAG in place.
 */
package com.ixlalor.mobile.android.sharebox.note.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Note;
import com.ixlalor.mobile.android.sharebox.note.db.NotesContract;
import com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the notes changed on the device (FLAG) to the server, then brings the server's notes in:
 * new ones inserted, newer versions updated, the ones deleted on the server removed. The local
 * changes go through the provider in one applyBatch.
 */
public class NotesSyncAdapter extends AbstractThreadedSyncAdapter {

    /** FLAG values: what changed on the device since the last sync. */
    public static final int FLAG_SYNCED = 0;
    public static final int FLAG_CREATED = 1;
    public static final int FLAG_UPDATED = 2;
    public static final int FLAG_DELETED = 3;

    /**
     * sendLocalChange reads columns by index 0 to 6, so this order must not change.
     */
    private static final String[] PROJECTION = {NotesColumns._ID, NotesColumns.SERVER_ID, NotesColumns.CONTENT,
            NotesColumns.VERSION, NotesColumns.MODIFICATION_DATE, NotesColumns.COLOR, NotesColumns.FLAG};

    public NotesSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // Maps a server id to the version the device holds after the push. Matched entries are
        // removed while the server list is walked, so whatever is left afterwards is what the
        // server no longer lists.
        final Map<Long, Integer> syncedVersions = new HashMap<>();
        try (Cursor cursor = provider.query(NotesColumns.CONTENT_URI, PROJECTION, null, null, null)) {
            while (cursor.moveToNext()) {
                // Every push happens before the server list is fetched, so that list already
                // reflects the device's changes.
                sendLocalChange(cursor, batch, syncedVersions);
            }
            final List<Note> serverNotes = call(HttpRequest.METHOD_GET, "/notes", null, new TypeToken<List<Note>>() {
            });
            for (Note note : serverNotes) {
                // remove both looks up and consumes the entry. For example, with a map of {5=2,
                // 7=1} and server note 5 at version 3, row 5 is updated and {7=1} is left to be
                // deleted.
                final Integer localVersion = syncedVersions.remove(note.id);
                // No local row holds this server id, apart from a row being deleted in this same
                // batch, so the note is inserted as synced.
                if (localVersion == null) {
                    batch.add(ContentProviderOperation.newInsert(NotesColumns.CONTENT_URI).withValues(values(note)).build());
                } else if (localVersion < note.version) {
                    batch.add(ContentProviderOperation.newUpdate(NotesColumns.CONTENT_URI)
                            .withSelection(NotesColumns.SERVER_ID + " = ?", new String[]{String.valueOf(note.id)})
                            .withValues(values(note)).build());
                }
            }
            for (Long deletedOnServer : syncedVersions.keySet()) {
                batch.add(ContentProviderOperation.newDelete(NotesColumns.CONTENT_URI)
                        .withSelection(NotesColumns.SERVER_ID + " = ?", new String[]{String.valueOf(deletedOnServer)})
                        .build());
            }
            provider.applyBatch(batch);
            // Counts queued operations, including the local updates that follow each push, so this
            // is not a count of distinct notes.
            syncResult.stats.numEntries += batch.size();
        } catch (OperationException e) {
            ShareBoxLogger.e(this, "notes sync failed", e);
            OperationService.countSyncFailure(syncResult, e);
        } catch (RemoteException | OperationApplicationException e) {
            ShareBoxLogger.e(this, "notes sync failed", e);
            // Provider failures are counted as a database error, separately from the request
            // failures above.
            syncResult.databaseError = true;
        }
    }

    /**
     * Sends the change of the local note, if any, and adds its local consequence to the batch.
     * Notes known to the server and unchanged are gathered with their version.
     */
    private void sendLocalChange(Cursor cursor, List<ContentProviderOperation> batch, Map<Long, Integer> syncedVersions)
            throws OperationException {
        final long localId = cursor.getLong(0);
        // A NULL SERVER_ID means the server has never received this note.
        final Long serverId = cursor.isNull(1) ? null : cursor.getLong(1);
        final Note note = new Note();
        note.id = serverId;
        note.content = cursor.getString(2);
        note.version = cursor.getInt(3);
        note.modificationDate = cursor.getLong(4);
        note.color = cursor.getInt(5);
        final int flag = cursor.getInt(6);
        final TypeToken<Note> noteType = new TypeToken<Note>() {
        };
        if (flag == FLAG_DELETED) {
            if (serverId != null) {
                try {
                    call(HttpRequest.METHOD_DELETE, "/notes/" + serverId, null, noteType);
                } catch (FatalOperationException e) {
                    // NOT_FOUND means the note is already gone on the server, so the local delete
                    // still goes ahead. Any other fatal error aborts the whole sync before
                    // applyBatch.
                    if (e.getType() != FatalOperationException.FatalErrorType.NOT_FOUND) {
                        throw e;
                    }
                }
            }
            // The row is deleted locally whether or not it ever had a server id.
            batch.add(ContentProviderOperation.newDelete(NotesContract.noteUri((int) localId)).build());
        } else if (flag == FLAG_CREATED || serverId == null) {
            sent(batch, syncedVersions, localId, call(HttpRequest.METHOD_POST, "/notes", note, noteType));
        } else if (flag == FLAG_UPDATED) {
            sent(batch, syncedVersions, localId, call(HttpRequest.METHOD_PUT, "/notes/" + serverId, note, noteType));
        } else {
            // Unchanged synced notes send nothing; their version is only kept for comparison with
            // the server list.
            syncedVersions.put(serverId, note.version);
        }
    }

    /** The local note takes the server's id and version. */
    private static void sent(List<ContentProviderOperation> batch, Map<Long, Integer> syncedVersions, long localId, Note sent) {
        // values sets FLAG_SYNCED, so the row is not pushed again on the next sync.
        batch.add(ContentProviderOperation.newUpdate(NotesContract.noteUri((int) localId)).withValues(values(sent)).build());
        // Recording the version from the answer makes the later comparison skip this note unless
        // the server already has a higher one.
        syncedVersions.put(sent.id, sent.version);
    }

    private static ContentValues values(Note note) {
        final ContentValues values = new ContentValues();
        values.put(NotesColumns.SERVER_ID, note.id);
        values.put(NotesColumns.CONTENT, note.content);
        values.put(NotesColumns.VERSION, note.version);
        values.put(NotesColumns.MODIFICATION_DATE, note.modificationDate);
        values.put(NotesColumns.COLOR, note.color);
        // Every row written from a server note is marked as synced.
        values.put(NotesColumns.FLAG, FLAG_SYNCED);
        return values;
    }

    private <T> T call(String method, String url, Object body, TypeToken<T> type) throws OperationException {
        // Goes through OperationService.call, so each request blocks the sync thread until it is
        // answered or fails.
        return ((ShareBoxApplication) getContext().getApplicationContext()).getOperationService().call(method, url, body, type);
    }
}
