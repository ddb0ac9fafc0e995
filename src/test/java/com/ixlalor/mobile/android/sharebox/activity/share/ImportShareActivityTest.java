package com.ixlalor.mobile.android.sharebox.activity.share;

import android.content.Intent;
import android.net.Uri;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImportShareActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server(false);

    /**
     * Launches the activity with a VIEW intent whose data is the given link.
     */
    private ImportShareActivity open(String link) {
        return Robolectric.buildActivity(ImportShareActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /**
     * Polls until the latest toast shows the given string resource.
     */
    private static void awaitToast(int text) {
        await(() -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aShareLinkImportsTheShare() {
        TestSupport.logIn(server);
        // createShare returns the share's node, and the file is added inside it.
        server.addFile(server.createShare("KEY1", "Holidays").id, "sea.jpg", new byte[]{9}, "image/jpeg");

        final ImportShareActivity activity = open("sharebox://KEY1");

        assertTrue(activity.isFinishing());
        awaitToast(R.string.IMPORTING_SHARE);
        // The root was empty before, so its first child must be the imported copy.
        final StubServer.Node imported = server.children(server.getRootId()).get(0);
        assertEquals("Holidays", imported.name);
        assertEquals("sea.jpg", server.children(imported.id).get(0).name);
        assertTrue(!app().getPreferencesService().getGCMRegistrationId().isEmpty());
    }

    @Test
    public void anUnknownKeyFailsAndNoUserMustConnect() {
        open("sharebox://NOPE");
        // Read without waiting, because the no-user toast is shown during setup.
        assertEquals(app().getString(R.string.YOU_MUST_CONNECT), ShadowToast.getTextOfLatestToast());

        TestSupport.logIn(server);
        open("sharebox://NOPE");
        awaitToast(R.string.IMPORT_FAILED);
    }
}
