/*
 * Exercises the notes ContentProvider through the app's ContentResolver. The tests cover
 * insertion, listing newest first by modification date, single-note URIs, and updates and deletes
 * that stay confined to one note even under a broader selection. They also cover one change
 * notification per batch, rollback of a failing batch, and rejection of unknown paths. The helpers
 * build values and flatten query results into strings such as "new;old;" so order is compared in
 * one assertion.
 */
package com.ixlalor.mobile.android.sharebox.note.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NotesProviderTest {

    private final ContentResolver resolver = app().getContentResolver();

    /**
     * Only content and modification date are set; any other column is left to the provider.
     */
    private static ContentValues note(String content, long date) {
        final ContentValues values = new ContentValues();
        values.put(NotesColumns.CONTENT, content);
        values.put(NotesColumns.MODIFICATION_DATE, date);
        return values;
    }

    private String contents(Uri uri) {
        final StringBuilder contents = new StringBuilder();
        // The cursor is closed by try-with-resources; a null cursor would throw here.
        try (Cursor cursor = resolver.query(uri, NotesColumns.PROJECTION_ALL, null, null, null)) {
            while (cursor.moveToNext()) {
                contents.append(cursor.getString(cursor.getColumnIndex(NotesColumns.CONTENT))).append(';');
            }
        }
        return contents.toString();
    }

    @Test
    public void notesAreInsertedListedNewestFirstReadUpdatedAndDeleted() {
        final Uri old = resolver.insert(NotesColumns.CONTENT_URI, note("old", 1));
        resolver.insert(NotesColumns.CONTENT_URI, note("new", 2));
        // "new" has date 2 and "old" date 1, so the listing is newest first.
        assertEquals("new;old;", contents(NotesColumns.CONTENT_URI));
        assertEquals(NotesColumns.ITEM_TYPE, resolver.getType(old));

        // The note id is the last segment of the URI returned by insert, rebuilt into an item URI
        // through noteUri.
        final Uri byId = NotesContract.noteUri(Integer.parseInt(old.getLastPathSegment()));
        assertEquals("old;", contents(byId));
        assertEquals(1, resolver.update(byId, note("edited", 3), null, null));
        // The edit carries date 3, which moves it ahead of "new".
        assertEquals("edited;new;", contents(NotesColumns.CONTENT_URI));
        assertEquals(1, resolver.delete(byId, null, null));
        assertEquals("new;", contents(NotesColumns.CONTENT_URI));
    }

    @Test
    public void aSelectionOnOneNoteOnlyNarrowsIt() {
        final Uri a = resolver.insert(NotesColumns.CONTENT_URI, note("a", 1));
        resolver.insert(NotesColumns.CONTENT_URI, note("b", 2));
        final String either = NotesColumns.CONTENT + " = ? OR " + NotesColumns.CONTENT + " = ?";
        // The selection matches both a and b, but the item URI limits the update to note a, so the
        // count is 1 and b is untouched.
        assertEquals(1, resolver.update(a, note("c", 3), either, new String[]{"a", "b"}));
        // Likewise only note a, now "c", is deleted even though "b" also matches.
        assertEquals(1, resolver.delete(a, either, new String[]{"c", "b"}));
        assertEquals("b;", contents(NotesColumns.CONTENT_URI));
    }

    @Test
    public void aBatchNotifiesOnceAndRollsBackWhenAnOperationFails() throws Exception {
        final AtomicInteger changes = new AtomicInteger();
        // Watching descendants means changes made through note item URIs under CONTENT_URI are
        // counted too.
        resolver.registerContentObserver(NotesContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.incrementAndGet();
            }
        });
        resolver.applyBatch(NotesContract.AUTHORITY, new ArrayList<>(Arrays.asList(
                ContentProviderOperation.newInsert(NotesColumns.CONTENT_URI).withValues(note("a", 1)).build(),
                ContentProviderOperation.newInsert(NotesColumns.CONTENT_URI).withValues(note("b", 2)).build())));
        // Two inserts in one batch produce a single onChange, not one per operation.
        assertEquals(1, changes.get());

        try {
            // The update expects one row but note 999 does not exist, so the batch fails with
            // OperationApplicationException.
            resolver.applyBatch(NotesContract.AUTHORITY, new ArrayList<>(Arrays.asList(
                    ContentProviderOperation.newInsert(NotesColumns.CONTENT_URI).withValues(note("c", 3)).build(),
                    ContentProviderOperation.newUpdate(NotesContract.noteUri(999)).withValues(note("x", 4))
                            .withExpectedCount(1).build())));
            fail();
        } catch (OperationApplicationException expected) {
            // "c" is absent, so the insert that ran before the failing step was rolled back.
            assertEquals("b;a;", contents(NotesColumns.CONTENT_URI));
        }
        try {
            // A path the provider does not match is refused with IllegalArgumentException.
            resolver.query(Uri.withAppendedPath(NotesContract.CONTENT_URI, "other"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // Still 1: neither the failed batch nor the refused query notified observers.
            assertEquals(1, changes.get());
        }
    }
}
