/*
 * Serves the notes SQLite table through content URIs. A UriMatcher sorts each URI into either the
 * whole table or one row by numeric id, and query, insert, update and delete turn that into SQL
 * against a helper created once in onCreate. Every change notifies observers unless the calling
 * thread is inside applyBatch, which runs all its operations in one transaction and sends a single
 * notification on the root URI at the end. The per-thread batch flag is the only state shared
 * between applyBatch and the single-operation methods.
 */
package com.ixlalor.mobile.android.sharebox.note.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns;

import java.util.ArrayList;

public class NotesProvider extends ContentProvider {

    private static final int NOTES_URI_CODE = 0;

    private static final int NOTE_URI_CODE = 1;

    /**
     * A trailing # matches only digits, so notes/12 maps to NOTE_URI_CODE, while notes/abc matches
     * nothing and every method throws for it.
     */
    private static final UriMatcher sUriMatcher;
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI(NotesContract.AUTHORITY, "notes", NOTES_URI_CODE);
        sUriMatcher.addURI(NotesContract.AUTHORITY, "notes/#", NOTE_URI_CODE);
    }

    private NotesOpenHelper mHelper;

    /**
     * Kept per thread so that a batch running on one thread does not mute notifications from plain
     * calls on other threads.
     */
    private final ThreadLocal<Boolean> mIsInBatchMode = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        mHelper = new NotesOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        int match = sUriMatcher.match(uri);
        switch (match) {
        case NOTES_URI_CODE:
            return NotesColumns.DIR_TYPE;
        case NOTE_URI_CODE:
            return NotesColumns.ITEM_TYPE;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
        case NOTES_URI_CODE:
            builder.setTables(NotesColumns.NOTES);
            // The newest-first default applies only to the whole table; a single-row query keeps
            // the caller's order, which may be null.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = NotesColumns.SORT_ORDER_DEFAULT;
            }
            break;
        case NOTE_URI_CODE:
            builder.setTables(NotesColumns.NOTES);
            builder.appendWhere(NotesColumns._ID + " = " + uri.getLastPathSegment());
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registered on the root URI, so notifications that the write methods send for notes or
        // notes/<id> reach this cursor as descendants.
        c.setNotificationUri(getContext().getContentResolver(), NotesContract.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri notifyUri;
        switch (sUriMatcher.match(uri)) {
        case NOTES_URI_CODE:
            SQLiteDatabase db = mHelper.getWritableDatabase();
            long id = db.insert(NotesColumns.NOTES, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and
            // notifies nothing; only the collection URI accepts inserts, and an item URI throws.
            if (id > 0) {
                notifyUri = ContentUris.withAppendedId(uri, id);
                if (!isInBatchMode()) {
                    getContext().getContentResolver().notifyChange(notifyUri, null);
                }
                return notifyUri;
            }
            return null;
        default:
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        int count;
        switch (sUriMatcher.match(uri)) {
        case NOTES_URI_CODE:
            count = db.delete(NotesColumns.NOTES, selection, selectionArgs);
            break;
        case NOTE_URI_CODE: {
            // The caller's selection is parenthesized and ANDed to the id filter, so it can only
            // narrow the single-row match.
            String where = NotesColumns._ID + " = " + uri.getLastPathSegment();
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            count = db.delete(NotesColumns.NOTES, where, selectionArgs);
            break;
        }
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Nothing is notified when no row matched, and inside a batch the notification is left to
        // applyBatch.
        if (count > 0 && !isInBatchMode()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        int count;
        switch (sUriMatcher.match(uri)) {
        case NOTES_URI_CODE: {
            count = db.update(NotesColumns.NOTES, values, selection, selectionArgs);
            break;
        }
        case NOTE_URI_CODE: {
            // Same scoping as delete: notes/7 gives _id = 7, and any caller selection is ANDed
            // after it.
            String where = NotesColumns._ID + " = " + uri.getLastPathSegment();
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            count = db.update(NotesColumns.NOTES, values, where, selectionArgs);
            break;
        }
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (count > 0 && !isInBatchMode()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Apply the given set of {@link ContentProviderOperation}, executing inside a {@link SQLiteDatabase} transaction. All changes will be rolled back if any
     * single one fails.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        // Set before super.applyBatch, which calls insert, update and delete on this same thread,
        // so each of them skips its own notifyChange.
        mIsInBatchMode.set(true);

        db.beginTransaction();
        try {
            final ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if no operation threw; otherwise endTransaction in the finally block
            // rolls all of them back and no notification is sent.
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(NotesContract.CONTENT_URI, null);
            return results;
        } finally {
            // Removing the flag in finally keeps a pooled thread from staying muted for later
            // non-batch calls.
            mIsInBatchMode.remove();
            db.endTransaction();
        }
    }

    private boolean isInBatchMode() {
        // The ThreadLocal holds null on threads that never entered a batch, so it is checked for
        // null before unboxing.
        return mIsInBatchMode.get() != null && mIsInBatchMode.get();
    }
}
