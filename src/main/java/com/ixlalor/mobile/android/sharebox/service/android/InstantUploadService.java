/*
 * Finds camera photos and videos through the MediaStore, skips the paths already recorded as sent,
 * and uploads the rest one at a time into the root folder, each with its name and content hash in
 * the request URL, recording each path after its upload. IntentService's single worker thread
 * handles requests in order. A static generation counter and the running upload are shared with
 * cancelAll: each request is stamped with the generation when it arrives and stops once the
 * counter has moved on, while the running upload is aborted directly. The first failed upload ends
 * the run.
 */
package com.ixlalor.mobile.android.sharebox.service.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.UploadFileOperation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.ApplicationPreference;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads the camera photos and videos of the MediaStore that instant upload has not sent yet,
 * each with the fingerprint of its content, and records each file sent. Runs while instant upload
 * is on, and on Wi-Fi only when so set.
 */
public class InstantUploadService extends IntentService {

    private static final String EXTRA_GENERATION = "EXTRA_GENERATION";
    private static final Uri[] CAMERA_MEDIA = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI};

    /** Bumped by cancelAll: the uploads asked for before it are dropped. */
    private static final AtomicInteger generation = new AtomicInteger();
    /**
     * Set only while an upload runs, and volatile so that cancelAll, called from another thread,
     * sees it.
     */
    private static volatile UploadFileOperation runningUpload;

    public InstantUploadService() {
        super("InstantUploadService");
    }

    /**
     * Drops the pending uploads and aborts the running one.
     */
    public static void cancelAll(Context context) {
        generation.incrementAndGet();
        // Read once into a local, since the worker can clear the field between the null check and
        // the abort.
        final UploadFileOperation upload = runningUpload;
        if (upload != null) {
            upload.abort();
        }
    }

    public static void stop(Context context) {
        cancelAll(context);
        // Cancels first, so the worker stops at its next generation check even if the current
        // intent is still running.
        context.stopService(new Intent(context, InstantUploadService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Stamped on arrival, not when handled: an intent queued at generation 3, followed by
            // a cancelAll that moves the counter to 4, quits at its first file check.
            intent.putExtra(EXTRA_GENERATION, generation.get());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without a stamp counts as current.
        final int requested = intent.getIntExtra(EXTRA_GENERATION, generation.get());
        final ShareBoxApplication application = (ShareBoxApplication) getApplication();
        final ApplicationPreference preference = application.getApplicationPreference();
        final DatabaseService databaseService = application.getDatabaseService();
        final Item root = databaseService.getRootItem();
        // Nothing is done while instant upload is off, before a root is stored, or when Wi-Fi only
        // is set and there is no Wi-Fi connection.
        if (!preference.instantUpload().get() || root == null
                || (preference.instantUploadWifi().get() && !ContextExtensionKt.isConnectedToWifi(this))) {
            return;
        }
        // Paths already sent, held in a set for fast lookups.
        final Set<String> sent = new HashSet<>(databaseService.getInstantUploadFiles());
        for (File file : cameraMedia()) {
            if (requested != generation.get()) {
                return;
            }
            // Skips sent paths and MediaStore rows whose file is gone or is not a regular file.
            if (sent.contains(file.getPath()) || !file.isFile()) {
                continue;
            }
            // Only the Item is used, for its name and MIME type; nothing is written to the store
            // here.
            final Item item = databaseService.prepareItemsForUpload(root, Collections.singleton(file)).get(0).first;
            try {
                // The fingerprint is computed before the request and reads the whole file; the
                // name is URL-encoded so that characters such as spaces and & stay inside the
                // parameter.
                final UploadFileOperation upload = new UploadFileOperation("/instantupload?name=" + Uri.encode(item.name)
                        + "&fingerprint=" + fingerprint(file), item, file, application.getJsonTransformer());
                upload.setAdvHttpRequester(application.getAdvHttpRequester());
                // Published before start, so a cancelAll during the upload can abort it.
                runningUpload = upload;
                upload.start();
                // An aborted upload is not recorded as sent, so it is tried again on a later run.
                if (upload.isAborted()) {
                    return;
                }
                databaseService.addInstantUploadFile(file.getPath(), file.length());
                application.getTrackingService().trackEvent("InstantUpload", "Uploaded", item.mimeType);
            } catch (OperationException | IOException e) {
                ShareBoxLogger.e(this, "instant upload of " + file + " failed", e);
                return;
            } finally {
                // Cleared on every exit path, so cancelAll does not abort an upload that has
                // already ended.
                runningUpload = null;
            }
        }
    }

    /**
     * A set, so a path listed by both queries appears once; only rows whose DATA path contains a
     * /DCIM/ folder are kept.
     */
    private Set<File> cameraMedia() {
        final Set<File> files = new HashSet<>();
        for (Uri uri : CAMERA_MEDIA) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{"%/DCIM/%"}, null)) {
                // A null cursor from the provider gives no files.
                while (cursor != null && cursor.moveToNext()) {
                    files.add(new File(cursor.getString(0)));
                }
            }
        }
        return files;
    }

    /**
     * The SHA-256 of the file's content, in hexadecimal.
     */
    private static String fingerprint(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, so the 32-byte SHA-256 digest gives 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that callers handle it like a read failure.
            throw new IOException(e);
        }
    }
}
