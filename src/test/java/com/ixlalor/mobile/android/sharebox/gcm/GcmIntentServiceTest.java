/*
 * Robolectric tests that feed GCM push messages through GcmBroadcastReceiver and GcmIntentService
 * and read back what lands in the shadow NotificationManager. The push helper turns name/value
 * pairs into a RECEIVE intent and hands it to the receiver. It then picks up the service intent
 * the receiver started, runs the service on the test thread, and checks that a wake lock is held
 * across the hand-off and released afterwards. Tests look up notifications by id and inspect their
 * text and pending intents. The last test follows an invitation's action into MainActivity against
 * the stub server rule.
 */
package com.ixlalor.mobile.android.sharebox.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    /**
     * The last test creates a share on this server and then checks that the linked folder appears
     * under its root.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server(true);

    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The shadow records every notification the service posts, so tests can fetch one by id
        // without a real status bar.
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers the message as GCM does, through the receiver, and checks the wake lock is released. */
    private void push(String... extras) {
        final Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments are read in pairs, name at the even index and value at the next; for example
        // ("type","2","itemId","7") gives type=2 and itemId=7. An odd count throws at i + 1, and
        // every value goes in as a String.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        new GcmBroadcastReceiver().onReceive(app(), message);
        // The receiver must have acquired a wake lock before starting the service; checking it is
        // still held here shows it survives until the service runs.
        final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Robolectric only records started services, so the test takes the intent and asserts that
        // it targets GcmIntentService before driving it by hand.
        final Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so any notification exists by the
        // time push returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // The lock must be released even for messages that are dropped, since the second test also
        // goes through this check.
        assertFalse(wakeLock.isHeld());
    }

    private static String text(Notification notification) {
        // The notification's content text sits in its extras under EXTRA_TEXT; toString turns a
        // possibly styled CharSequence into plain text.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void eachTypeBecomesItsNotification() {
        push("userId", "1", "type", "1", "itemId", "12", "success", "true", "toImport", "25", "imported", "25");
        final Notification imported = notifications.getNotification(25031420);
        assertEquals("The share was imported", text(imported));
        final Intent open = shadowOf(imported.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The content intent opens MainActivity with EXTRA_PARENT_ID taken from the message's
        // itemId, 12 here.
        assertEquals(12, open.getIntExtra("EXTRA_PARENT_ID", -1));

        push("type", "2", "itemId", "7", "modifierName", "modifier@name.fr", "folderName", "folder_name", "nbElements", "25");
        final Notification added = notifications.getNotification(25031421);
        assertEquals("modifier@name.fr added 25 files to folder_name", text(added));
        assertEquals(7, shadowOf(added.contentIntent).getSavedIntent().getIntExtra("EXTRA_PARENT_ID", -1));

        push("type", "3", "shareId", "s1", "sharedFolder", "Holidays", "shareCreator", "alice", "shareKey", "KEY1");
        // Invitations are posted under the hash code of their shareId rather than under a fixed
        // id.
        final Notification invitation = notifications.getNotification("s1".hashCode());
        assertEquals("alice shares the folder Holidays with you", text(invitation));
        // The first action carries the auto-link flag and the share key that MainActivity consumes
        // in the last test.
        final Intent link = shadowOf(invitation.actions[0].actionIntent).getSavedIntent();
        assertTrue(link.getBooleanExtra("EXTRA_LINK_SHARE_AUTO_LINK", false));
        assertEquals("KEY1", link.getStringExtra("EXTRA_LINK_SHARE_KEY"));
    }

    @Test
    public void wrongUserMissingExtraAndOtherMessageTypesAreDropped() {
        // Same extras as the first successful push but userId 2, so it must be dropped.
        push("userId", "2", "type", "1", "itemId", "12", "success", "true", "toImport", "25", "imported", "25");
        // userId and imported are both absent; this message is dropped as well.
        push("type", "1", "itemId", "12", "success", "true", "toImport", "25");
        // Valid type 2 extras, but a DELETED message_type means the message is ignored.
        push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "type", "2", "itemId", "7", "modifierName", "m",
                "folderName", "f", "nbElements", "2");
        // Zero shows that none of the three pushes posted anything.
        assertEquals(0, notifications.size());
    }

    @Test
    public void theImportActionLinksTheShareAndRemovesTheNotification() {
        // The share keyed KEY1 must exist on the server, holding one file, before the invitation
        // arrives.
        server.addFile(server.createShare("KEY1", "Holidays").id, "sea.jpg", new byte[]{9}, "image/jpeg");
        push("type", "3", "shareId", "s1", "sharedFolder", "Holidays", "shareCreator", "alice", "shareKey", "KEY1");
        final Intent link = shadowOf(notifications.getNotification("s1".hashCode()).actions[0].actionIntent).getSavedIntent();

        // setup drives the activity through its start-up so it acts on the link extras of the
        // intent.
        Robolectric.buildActivity(MainActivity.class, link).setup();

        // Linking happens off the test thread, so poll until the server root holds one child.
        await(() -> server.children(server.getRootId()).size() == 1);
        assertEquals("Holidays", server.children(server.getRootId()).get(0).name);
        // The invitation notification is cancelled once the share is linked.
        assertEquals(0, notifications.size());
    }
}
