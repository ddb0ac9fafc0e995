/*
 * Keeps the user's item tree in one SQLite table, linked by parent_id, where the row without a
 * parent is the root. A second table holds the paths and sizes of the files instant upload has
 * sent. Reads go through query, which maps each row back to an Item in COLUMNS order, and writes
 * go through values, its inverse. saveRootItem sets the root, and mergeItems then syncs one
 * folder's children at a time, removing vanished subtrees through getItemsFlattened.
 * prepareItemsForUpload only builds Items from files and writes nothing.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app's local store (SQLite): the items of the user's tree, and the files instant upload has
 * sent.
 */
public class DatabaseService {

    private static final String ITEMS = "items";
    private static final String INSTANT_UPLOAD_FILES = "instant_upload_files";
    /**
     * The order is fixed: query reads the cursor by index 0 to 6 in this order, so any change here
     * must be matched there.
     */
    private static final String COLUMNS = "id, parent_id, name, is_dir, size, add_date, mime_type";

    private final SQLiteOpenHelper helper;

    public DatabaseService(Context context) {
        // onCreate runs only when items.db does not exist yet; with version 1 and an empty
        // onUpgrade, an existing file keeps its tables as they are.
        helper = new SQLiteOpenHelper(context, "items.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + ITEMS + " (id INTEGER PRIMARY KEY, parent_id INTEGER, name TEXT,"
                        + " is_dir INTEGER NOT NULL, size INTEGER NOT NULL, add_date INTEGER NOT NULL, mime_type TEXT)");
                // Serves the parent_id lookups of getChildItems and getDirectoryItems, which run
                // once per folder while flattening.
                db.execSQL("CREATE INDEX items_parent ON " + ITEMS + " (parent_id)");
                // path is the key, so recording the same path again replaces its size instead of
                // adding a row.
                db.execSQL("CREATE TABLE " + INSTANT_UPLOAD_FILES + " (path TEXT PRIMARY KEY, size INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The root is the stored item without a parent; null before the first login.
     */
    public Item getRootItem() {
        // No bound arguments; if several rows lack a parent, the first one the cursor returns is
        // taken.
        final List<Item> roots = query("parent_id IS NULL", new String[0]);
        return roots.isEmpty() ? null : roots.get(0);
    }

    /**
     * Stores the user's root item in place of any earlier one.
     */
    public void saveRootItem(Item root) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every item, not only the old root, so the whole stored tree is dropped;
            // children come back only through later merges or saves.
            db.delete(ITEMS, null, null);
            // Forces the shape getRootItem looks for, whatever the caller passed; the caller's
            // object is changed as well.
            root.parentId = null;
            db.insert(ITEMS, null, values(root));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Item getItem(int id) {
        final List<Item> items = query("id = ?", new String[]{String.valueOf(id)});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The stored sub-folders of the folder.
     */
    public List<Item> getDirectoryItems(Item parent) {
        return query("parent_id = ? AND is_dir = 1", new String[]{String.valueOf(parent.id)});
    }

    /**
     * Everything stored in the folder.
     */
    public List<Item> getChildItems(Item parent) {
        return query("parent_id = ?", new String[]{String.valueOf(parent.id)});
    }

    /**
     * Makes the stored children of the folder equal to the server's: new ones inserted, known ones
     * updated, and the local ones the server no longer has deleted with what they held.
     */
    public void mergeItems(Item parent, List<Item> serverItems, List<Item> localItems) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Ids the server still lists; any local child missing from this set is deleted below.
            final Set<Integer> serverIds = new HashSet<>();
            for (Item item : serverItems) {
                serverIds.add(item.id);
                item.parentId = parent.id;
                // Replace by primary key: a known id is overwritten with the server's fields and a
                // new one is inserted.
                db.insertWithOnConflict(ITEMS, null, values(item), SQLiteDatabase.CONFLICT_REPLACE);
            }
            for (Item item : localItems) {
                if (!serverIds.contains(item.id)) {
                    // The subtree under a vanished folder goes first; for a file the flattened
                    // list is empty. All of this runs in one transaction, so a failure leaves the
                    // folder as it was.
                    for (Item gone : getItemsFlattened(item)) {
                        db.delete(ITEMS, "id = ?", new String[]{String.valueOf(gone.id)});
                    }
                    db.delete(ITEMS, "id = ?", new String[]{String.valueOf(item.id)});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every stored item under the item, at any depth.
     */
    public List<Item> getItemsFlattened(Item item) {
        // Depth-first walk with an explicit stack: each popped folder's children are added, and
        // the folders among them pushed. E.g. a root holding folder A (with file b) and file c
        // yields A, c, then b if the query returns A first. The starting item is not in the
        // result.
        final List<Item> flattened = new ArrayList<>();
        final List<Item> folders = new ArrayList<>();
        folders.add(item);
        while (!folders.isEmpty()) {
            for (Item child : getChildItems(folders.remove(folders.size() - 1))) {
                flattened.add(child);
                if (child.isDir) {
                    folders.add(child);
                }
            }
        }
        return flattened;
    }

    public void saveItem(Item item) {
        helper.getWritableDatabase().insertWithOnConflict(ITEMS, null, values(item), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Makes the item each file will be in the folder: its name, size, date and MIME type. The
     * server gives it its id when it is uploaded.
     */
    public List<Pair<Item, File>> prepareItemsForUpload(Item parent, Collection<File> files) {
        final List<Pair<Item, File>> pairs = new ArrayList<>();
        for (File file : files) {
            final Item item = new Item();
            item.parentId = parent.id;
            item.name = file.getName();
            item.size = file.length();
            item.addDate = file.lastModified();
            // Extension after the last dot, lower-cased: "IMG_1.JPG" gives "jpg", looked up in
            // Android's MimeTypeMap. No dot, or an extension the map does not know, leaves the
            // type null. id is left unset.
            final int dot = item.name.lastIndexOf('.');
            item.mimeType = dot < 0 ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(item.name.substring(dot + 1).toLowerCase(Locale.ROOT));
            pairs.add(Pair.create(item, file));
        }
        return pairs;
    }

    /**
     * Records a file instant upload has sent.
     */
    public void addInstantUploadFile(String path, long size) {
        final ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("size", size);
        // Replacing on the path key keeps one row per file.
        helper.getWritableDatabase().insertWithOnConflict(INSTANT_UPLOAD_FILES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The paths of the files instant upload has sent.
     */
    public List<String> getInstantUploadFiles() {
        final List<String> paths = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT path FROM " + INSTANT_UPLOAD_FILES, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    public void clearInstantUploadFiles() {
        helper.getWritableDatabase().delete(INSTANT_UPLOAD_FILES, null, null);
    }

    /**
     * selection is inlined into the SQL while args are bound to its ? placeholders, so callers put
     * values only in args.
     */
    private List<Item> query(String selection, String[] args) {
        final List<Item> items = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT " + COLUMNS + " FROM " + ITEMS + " WHERE " + selection, args)) {
            while (cursor.moveToNext()) {
                final Item item = new Item();
                item.id = cursor.getInt(0);
                // A NULL parent_id stays null, which is how the root is told apart.
                item.parentId = cursor.isNull(1) ? null : cursor.getInt(1);
                item.name = cursor.getString(2);
                item.isDir = cursor.getInt(3) != 0;
                item.size = cursor.getLong(4);
                item.addDate = cursor.getLong(5);
                item.mimeType = cursor.getString(6);
                items.add(item);
            }
        }
        return items;
    }

    private static ContentValues values(Item item) {
        final ContentValues values = new ContentValues();
        // Keys match the items columns; a null parentId or mimeType is stored as SQL NULL.
        values.put("id", item.id);
        values.put("parent_id", item.parentId);
        values.put("name", item.name);
        values.put("is_dir", item.isDir ? 1 : 0);
        values.put("size", item.size);
        values.put("add_date", item.addDate);
        values.put("mime_type", item.mimeType);
        return values;
    }
}
