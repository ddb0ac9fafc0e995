/*
 * Runs on IntentService's worker thread: it looks up the target folder in the local store, turns
 * each shared URI into a readable file, keeps the files that exist, and hands them with their
 * prepared Items to the operation service for a background upload. A missing folder or URI list
 * ends the request with nothing sent.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the shared URIs (EXTRA_URIS) into files and uploads them into the folder
 * EXTRA_PARENT_ITEM_ID. A content URI without a file path is copied through the ContentResolver.
 */
public class PrepareUploadService extends IntentService {

    public PrepareUploadService() {
        super("PrepareUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ShareBoxApplication application = (ShareBoxApplication) getApplication();
        final DatabaseService databaseService = application.getDatabaseService();
        // -1 when the extra is absent; getItem then finds no row unless one has that id, and the
        // request is dropped.
        final int parentId = intent.getIntExtra("EXTRA_PARENT_ITEM_ID", -1);
        final ArrayList<Uri> uris = intent.getParcelableArrayListExtra("EXTRA_URIS");
        final Item parent = databaseService.getItem(parentId);
        if (parent == null || uris == null) {
            return;
        }
        final List<File> files = new ArrayList<>();
        for (Uri uri : uris) {
            final File file = toFile(uri);
            // A URI that could not be resolved or copied gives null and is left out; the others
            // still upload.
            if (file != null && file.exists()) {
                files.add(file);
            }
        }
        if (!files.isEmpty()) {
            application.getOperationService().sendFilesInBackground(parentId,
                    databaseService.prepareItemsForUpload(parent, files));
        }
    }

    private File toFile(Uri uri) {
        // file URIs point at the file itself, so no copy is made; any scheme other than file or
        // content is skipped.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        // Fallback name, used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // If the provider exposes a path that exists on disk, that file is used directly,
                // without copying.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).exists()) {
                    return new File(cursor.getString(data));
                }
                final int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0 && cursor.getString(displayName) != null) {
                    name = cursor.getString(displayName);
                }
            }
        }
        // A fresh folder per copy, named by System.nanoTime, so two shares with the same display
        // name do not overwrite each other.
        final File dir = new File(getCacheDir(), "uploads/" + System.nanoTime());
        dir.mkdirs();
        // getName drops any directory part of the name, so the copy lands directly in the new
        // folder.
        final File copy = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            FileUtils.copy(in, out);
            return copy;
        } catch (IOException | RuntimeException e) {
            ShareBoxLogger.e(this, "can't read " + uri, e);
            return null;
        }
    }
}
