package com.ixlalor.mobile.android.sharebox.note.db;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Database contract for notes
 */
public final class NotesContract {

    /**
     * The only authority for the notes provider.
     */
    public static final String AUTHORITY = "com.packfnacsecurite.fnaccloud.notes.provider";

    /**
     * The CONTENT_URI for the top-level notes authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Builds the URI of a single note by appending the id to the notes collection URI. For
     * example, id 12 gives CONTENT_URI + "/notes/12", which the provider matches as one note.
     */
    public static Uri noteUri(int noteId) {
        return ContentUris.withAppendedId(NotesColumns.CONTENT_URI, noteId);
    }

    /**
     * Constants to identify each column of the notes database.
     */
    public static final class NotesColumns implements BaseColumns {

        /**
         * MIME type that getType returns for the whole notes collection.
         */
        public static final String DIR_TYPE = "vnd.android.cursor.dir/vnd.com.ixlalor.mobile.android.sharebox.notes";

        /**
         * MIME type that getType returns for a single note URI.
         */
        public static final String ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ixlalor.mobile.android.sharebox.notes";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(NotesContract.CONTENT_URI, "notes");

        /**
         * The table name in the SQLite database
         */
        public static final String NOTES = "notes";

        /**
         * The server ID of the note
         */
        public static final String SERVER_ID = "server_id";

        public static final String CONTENT = "content";

        public static final String VERSION = "version";

        public static final String MODIFICATION_DATE = "modification_date";

        public static final String COLOR = "color";

        /**
         * An array with all the columns of the notes table.
         */
        public static final String[] PROJECTION_ALL = { _ID, SERVER_ID, CONTENT, VERSION, MODIFICATION_DATE, COLOR };

        /**
         * FLAG is not in PROJECTION_ALL, so a query has to name this column explicitly to read it.
         */
        public static final String FLAG = "flag";
        
        /**
         * The default sort order for this table
         */
        public static final String SORT_ORDER_DEFAULT = MODIFICATION_DATE + " DESC";
        /**
         * Gives the same order as SORT_ORDER_DEFAULT, newest modification first.
         */
        public static final String SORT_ORDER_MODIFICATION_DATE_DESC = MODIFICATION_DATE + " DESC";
        public static final String SORT_ORDER_COLOR_ASC = COLOR + " ASC";
    }
}
