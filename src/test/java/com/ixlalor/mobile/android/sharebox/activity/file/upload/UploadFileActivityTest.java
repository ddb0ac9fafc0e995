/*
 * Checks UploadFileActivity as the target of a multi-file share. It covers choosing a folder on
 * the stub server, going back up, and handing the files to PrepareUploadService until they land on
 * the server and in the local database. It also covers refusing a file under the app's private
 * data and sending a user without a session to login. The server rule starts logged out; each test
 * that needs a session calls logIn before the activity is built.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.activity.login.LoginActivity;
import com.ixlalor.mobile.android.sharebox.gallerysync.GalleryStubProvider;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.service.PrepareUploadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadFileActivityTest {

    /**
     * Logged out, so the last test finds no credentials. The rule also points the app at this
     * server's URL before each test and stops the server afterwards.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server(false);

    private StubServer.Node docs;
    private File a;
    private File b;

    @Before
    public void setUp() throws Exception {
        // Two root folders, so a listing of 2 means the root is shown; the tests expect Docs at
        // position 0.
        docs = server.addFolder(server.getRootId(), "Docs");
        server.addFolder(server.getRootId(), "Pics");
        // Real files in one temporary directory: a holds 3 text bytes and b holds 4 binary bytes.
        // Sharing one directory lets uploaded nodes be matched back to them by name.
        final File shared = Files.createTempDirectory("shared").toFile();
        a = new File(shared, "a.txt");
        Files.write(a.toPath(), "AAA".getBytes(StandardCharsets.UTF_8));
        b = new File(shared, "b.bin");
        Files.write(b.toPath(), new byte[]{1, 2, 3, 4});
    }

    /** Serves a file as a stream only, with no _data column, as a FileProvider does. */
    public static class StreamProvider extends GalleryStubProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Builds the activity and fully starts it with an ACTION_SEND_MULTIPLE intent of any type,
     * carrying the URIs as EXTRA_STREAM.
     */
    private Activity share(Uri... uris) {
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)));
        return Robolectric.buildActivity(UploadFileActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSharedFilesAreUploadedIntoTheChosenFolder() throws Exception {
        TestSupport.logIn(server);
        // Registers StreamProvider under the authority streams, matching the content URI built on
        // the next line.
        Robolectric.buildContentProvider(StreamProvider.class).create("streams");
        // One file URI and one content URI whose path is b's absolute path, so both kinds of share
        // are covered.
        final UploadFileActivity activity = (UploadFileActivity) share(Uri.fromFile(a), Uri.parse("content://streams" + b.getPath()));
        final ListView list = (ListView) activity.findViewById(R.id.listViewItems);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Docs", ((Item) list.getAdapter().getItem(0)).name);

        // Opening Docs updates both the message and the current-folder label.
        shadowOf(list).performItemClick(0);
        await(() -> text(activity, R.id.textViewMsg).equals("Add into Docs"));
        assertEquals("Docs", text(activity, R.id.textViewCurrent));

        // Done sits in the action bar's custom view, not in the layout. Pressing it must set
        // RESULT_OK and start the preparation service.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final Intent upload = shadowOf(activity).getNextStartedService();
        assertEquals(PrepareUploadService.class.getName(), upload.getComponent().getClassName());
        // Robolectric only records started services, so the test builds and runs this one itself
        // with the recorded intent.
        Robolectric.buildService(PrepareUploadService.class, upload).create().startCommand(0, 1);

        // The server and the local database must both list two children of Docs before their
        // contents are compared.
        await(() -> server.children(docs.id).size() == 2
                && app().getDatabaseService().getChildItems(app().getDatabaseService().getItem(docs.id)).size() == 2);
        for (StubServer.Node node : server.children(docs.id)) {
            // Each uploaded node's name leads to the source file beside a, and its bytes must be
            // identical.
            assertArrayEquals(Files.readAllBytes(new File(a.getParent(), node.name).toPath()), server.getData(node.id));
        }
    }

    @Test
    public void backClimbsOneFolderThenLeaves() {
        TestSupport.logIn(server);
        final UploadFileActivity activity = (UploadFileActivity) share(Uri.fromFile(a));
        final ListView list = (ListView) activity.findViewById(R.id.listViewItems);
        await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        await(() -> text(activity, R.id.textViewCurrent).equals("Docs"));

        // The first back climbs from Docs to the root, named My files, and keeps the activity
        // open. The second back, at the root, finishes it.
        activity.onBackPressed();
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("My files", text(activity, R.id.textViewCurrent));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPrivateFileIsDroppedAndNothingLeftCancels() {
        TestSupport.logIn(server);
        // The path starts under files/ but climbs into shared_prefs. The file is never written,
        // only shared.
        final File secret = new File(app().getApplicationInfo().dataDir, "files/../shared_prefs/secret.xml");
        final Activity activity = share(Uri.fromFile(secret));
        // The file is refused with IMPORT_FAILED, and with nothing left to upload the activity
        // cancels and finishes.
        assertEquals(app().getString(R.string.IMPORT_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCredentialsTheLoginScreenOpens() {
        // No logIn here: the activity must show YOU_MUST_CONNECT, start LoginActivity and finish.
        final Activity activity = share(Uri.fromFile(a));
        assertEquals(app().getString(R.string.YOU_MUST_CONNECT), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
