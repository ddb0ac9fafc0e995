/*
 * Tests for the developer settings screen. It prints a configuration dump, and most of its buttons
 * start services whose intents the tests either inspect or run directly. Pressing the push button
 * and running its intent through GcmIntentService posts a notification that opens the "Docs"
 * folder. Other buttons export the databases to external storage and clear camera fingerprints on
 * the stub server, with a toast when the server cannot be reached. setUp must add "Docs" to both
 * the server and the local database before building the activity, so the server id and the local
 * id match.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.developer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.gcm.GcmIntentService;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDeveloperActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server(true);

    private SettingsDeveloperActivity activity;
    /**
     * Local copy of the server's "Docs" folder, reusing the server's id so the notification's
     * target can be checked against it.
     */
    private Item docs;

    @Before
    public void setUp() {
        docs = new Item();
        docs.id = server.addFolder(server.getRootId(), "Docs").id;
        docs.name = "Docs";
        docs.isDir = true;
        final DatabaseService db = app().getDatabaseService();
        // Adds the folder as a child of the local root item, passing an empty second list.
        db.mergeItems(db.getRootItem(), Collections.singletonList(docs), Collections.<Item>emptyList());
        // Built last so the screen starts with the folder already in the database.
        activity = Robolectric.buildActivity(SettingsDeveloperActivity.class).setup().get();
    }

    /**
     * Presses the button with the given view id and pops the next service started on the
     * application, or returns null if the press started none.
     */
    private Intent click(int button) {
        activity.findViewById(button).performClick();
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void theScreenDumpsTheConfigurationFakesAPushAndExportsTheDatabases() {
        final String dump = ((TextView) activity.findViewById(R.id.textViewConfig)).getText().toString();
        // The dump puts a space after "userId:" but none after "baseUrl:", and these checks match
        // that exact text, including the newline.
        assertTrue(dump.contains("userId: 1\n"));
        assertTrue(dump.contains("baseUrl:" + server.baseUrl() + "\n"));

        final Intent push = click(R.id.buttonShareAddInShareNotif);
        // The button only builds the push intent; running it through a real GcmIntentService is
        // what posts the notification.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        // The notification is looked up by the id the service posts it under.
        final Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(25031421);
        assertEquals("modifier@name.fr added 25 files to folder_name",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification would open a screen whose parent id extra is the Docs folder's
        // id.
        assertEquals((int) docs.id, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("EXTRA_PARENT_ID", -1));

        // Robolectric's external storage directory may not exist yet, so it is created before the
        // export copies into it.
        Environment.getExternalStorageDirectory().mkdirs();
        click(R.id.buttonExportDbs);
        // The toast ends with the number of copied files; only the suffix is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" files copied"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "items.db").length() > 0);
    }

    @Test
    public void theImportButtonAlternatesSuccessAndFailure() {
        // Two presses in a row alternate: the first intent reports success with 25 imported, the
        // second reports failure with 10.
        final Intent first = click(R.id.buttonShareImportNotif);
        final Intent second = click(R.id.buttonShareImportNotif);
        assertEquals("true", first.getStringExtra("success"));
        assertEquals("25", first.getStringExtra("imported"));
        assertEquals("false", second.getStringExtra("success"));
        assertEquals("10", second.getStringExtra("imported"));
    }

    @Test
    public void clearFingerprintsEmptiesThemAndAFailureIsToasted() {
        // Seeds one fingerprint so that clearing has something to remove.
        server.getFingerprints().add("abc");
        click(R.id.buttonClearFingerprints);
        // The clear request runs asynchronously, so this polls until the server's set is empty.
        await(() -> server.getFingerprints().isEmpty());

        // With the server stopped, the second request fails and only a toast reports it.
        server.stop();
        click(R.id.buttonClearFingerprints);
        await(() -> "Fails to clear camera fingerprints on server".equals(ShadowToast.getTextOfLatestToast()));
    }
}
