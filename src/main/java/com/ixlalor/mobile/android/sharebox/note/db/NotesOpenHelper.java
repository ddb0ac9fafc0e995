/*
 * SQLite helper for "notes.db", schema version 1, holding the single notes table named in
 * NotesContract.
 */
package com.ixlalor.mobile.android.sharebox.note.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns;

/**
 * The notes database: the notes table of NotesContract.
 */
public class NotesOpenHelper extends SQLiteOpenHelper {

    public NotesOpenHelper(Context context) {
        super(context, "notes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite lets a UNIQUE column hold many NULLs, so any number of unsent notes can coexist
        // while one server id maps to at most one row. The FLAG default of 0 equals
        // NotesSyncAdapter.FLAG_SYNCED.
        db.execSQL("CREATE TABLE " + NotesColumns.NOTES + " ("
                + NotesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NotesColumns.SERVER_ID + " INTEGER UNIQUE, "
                + NotesColumns.CONTENT + " TEXT, "
                + NotesColumns.VERSION + " INTEGER NOT NULL DEFAULT 0, "
                + NotesColumns.MODIFICATION_DATE + " INTEGER NOT NULL DEFAULT 0, "
                + NotesColumns.COLOR + " INTEGER NOT NULL DEFAULT 0, "
                + NotesColumns.FLAG + " INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * With the version fixed at 1, the framework never calls this.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
