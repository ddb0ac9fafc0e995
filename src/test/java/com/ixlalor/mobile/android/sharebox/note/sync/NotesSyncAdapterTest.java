/*
 * Runs NotesSyncAdapter.onPerformSync directly against the stub server rule and the local notes
 * provider. Local rows carry a FLAG marking them as created, updated or deleted on the phone,
 * while server notes are changed through the stub. After each sync, both sides are compared as
 * maps from server id to content, and every local row must end FLAG_SYNCED. Further tests check
 * how failures are counted in SyncResult and that NotesSyncUtils configures syncing only once
 * unless forced.
 */
package com.ixlalor.mobile.android.sharebox.note.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.note.db.NotesContract;
import com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotesSyncAdapterTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server(true);

    private final ContentResolver resolver = app().getContentResolver();

    /** Runs the adapter as the sync framework does. */
    private SyncResult run() {
        final SyncResult result = new SyncResult();
        // The provider client is released by try-with-resources once the sync returns.
        try (ContentProviderClient client = resolver.acquireContentProviderClient(NotesContract.AUTHORITY)) {
            new NotesSyncAdapter(app(), true).onPerformSync(ShareBoxAccountUtils.getAccount(app()), new Bundle(),
                    NotesContract.AUTHORITY, client, result);
        }
        return result;
    }

    private void sync() {
        assertFalse(run().hasError());
    }

    /**
     * A null selection inserts a new local note; otherwise every row matching the selection gets
     * the content and flag, with no selection arguments.
     */
    private void local(String selection, String content, int flag) {
        final ContentValues values = new ContentValues();
        values.put(NotesColumns.CONTENT, content);
        values.put(NotesColumns.FLAG, flag);
        if (selection == null) {
            resolver.insert(NotesColumns.CONTENT_URI, values);
        } else {
            resolver.update(NotesColumns.CONTENT_URI, values, selection, null);
        }
    }

    /** Server id -> content of the synced local notes. */
    private Map<Long, String> localNotes() {
        final Map<Long, String> notes = new TreeMap<>();
        try (Cursor cursor = resolver.query(NotesColumns.CONTENT_URI,
                new String[]{NotesColumns.SERVER_ID, NotesColumns.CONTENT, NotesColumns.FLAG}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Any row still carrying a pending flag after a sync fails the test.
                assertEquals(NotesSyncAdapter.FLAG_SYNCED, cursor.getInt(2));
                notes.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return notes;
    }

    private Map<Long, String> serverNotes() {
        final Map<Long, String> notes = new TreeMap<>();
        for (StubServer.NoteRecord note : server.getNotes().values()) {
            notes.put(note.id, note.content);
        }
        return notes;
    }

    @Test
    public void changesOnEachSideReachTheOther() {
        // Passing a null id makes the stub create a note and return it with its new id.
        final long remote = server.putNote(null, "from the web").id;
        local(null, "from the phone", NotesSyncAdapter.FLAG_CREATED);
        sync();
        assertEquals(2, serverNotes().size());
        assertEquals(serverNotes(), localNotes());

        // The only other server id belongs to the note uploaded from the phone.
        final long phone = server.getNotes().keySet().stream().filter(id -> id != remote).findFirst().get();
        local(NotesColumns.SERVER_ID + " = " + phone, "phone edit", NotesSyncAdapter.FLAG_UPDATED);
        server.putNote(remote, "web edit");
        sync();
        assertEquals("phone edit", serverNotes().get(phone));
        assertEquals("web edit", localNotes().get(remote));
        assertEquals(serverNotes(), localNotes());

        // Flagging the phone note deleted removes it on the server, and removing the web note from
        // the stub removes its local copy.
        local(NotesColumns.SERVER_ID + " = " + phone, "phone edit", NotesSyncAdapter.FLAG_DELETED);
        server.getNotes().remove(remote);
        sync();
        assertTrue(serverNotes().isEmpty());
        assertTrue(localNotes().isEmpty());
    }

    @Test
    public void aNoteDeletedOnBothSidesDoesNotStopTheSync() {
        final long gone = server.putNote(null, "gone").id;
        sync();
        // This note is deleted on both sides at once; the sync must still upload the note created
        // alongside it, and a second sync must leave exactly that note.
        local(NotesColumns.SERVER_ID + " = " + gone, "gone", NotesSyncAdapter.FLAG_DELETED);
        server.getNotes().remove(gone);
        local(null, "new", NotesSyncAdapter.FLAG_CREATED);
        sync();
        sync();
        assertEquals(1, serverNotes().size());
        assertEquals(serverNotes(), localNotes());
    }

    @Test
    public void refusedCredentialsCountAsAnAuthErrorOtherFailuresAsIo() {
        app().getAdvHttpRequester().setAuthorization(TestSupport.LOGIN, "wrong");
        // A wrong password is refused by the server and counted as one auth exception; once the
        // server stops, the connection failure counts as one IO exception.
        assertEquals(1, run().stats.numAuthExceptions);
        server.stop();
        assertEquals(1, run().stats.numIoExceptions);
    }

    @Test
    public void configurationHappensOnceUnlessForced() {
        final Account account = ShareBoxAccountUtils.getAccount(app());
        // The first, unforced configuration makes the account syncable with automatic sync,
        // requests one sync now and adds a periodic sync every 3600 seconds.
        NotesSyncUtils.configureNotesSync(account, false);
        assertEquals(1, ContentResolver.getIsSyncable(account, NotesContract.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, NotesContract.AUTHORITY));
        final ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, NotesContract.AUTHORITY);
        assertEquals(1, status.syncRequests);
        assertEquals(3600, ContentResolver.getPeriodicSyncs(account, NotesContract.AUTHORITY).get(0).period);

        // Repeating without force requests nothing more; forcing requests a second sync.
        NotesSyncUtils.configureNotesSync(account, false);
        assertEquals(1, status.syncRequests);
        NotesSyncUtils.configureNotesSync(account, true);
        assertEquals(2, status.syncRequests);
    }
}
