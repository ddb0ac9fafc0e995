/*
 * Robolectric tests for the main folder list screen. With no user set up, building the screen
 * starts the login screen and finishes the main screen. Once TestSupport.logIn has run against the
 * stub server, the screen loads the server's root folder in the background. It shows the root's
 * entries, saves them under the local root item, and clicking a folder starts a screen whose
 * intent carries that folder's id. Each test must log in, if at all, before building the activity,
 * because the redirect decision is made during setup.
 */
package com.ixlalor.mobile.android.sharebox.activity.main;

import android.content.Intent;
import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.activity.login.LoginActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The rule runs a stub server for each test; with this flag no user is logged in until a test
     * calls TestSupport.logIn itself.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server(false);

    @Test
    public void aNewUserIsSentToTheLoginScreen() {
        // setup() drives the activity through create, start and resume, so any redirect made in
        // those callbacks has already been queued.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // getNextStartedActivity pops the intent the activity started, and returns null if it
        // started none.
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRootFolderListsWhatTheServerHoldsAndOpensASubFolder() {
        // The returned node keeps the server id that the folder click must later carry in its
        // intent.
        final StubServer.Node docs = server.addFolder(server.getRootId(), "Docs");
        server.addFile(server.getRootId(), "a.txt", new byte[]{1}, "text/plain");
        TestSupport.logIn(server);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listViewItems);
        // The listing arrives asynchronously, so this polls until both root entries, one folder
        // and one file, reach the adapter.
        await(() -> list.getAdapter().getCount() == 2);

        assertEquals("My files", activity.getTitle().toString());
        // Entry 0 is the file although the folder was added first, so the adapter orders entries
        // itself; the click below on position 1 therefore hits "Docs".
        assertEquals("a.txt", ((Item) list.getAdapter().getItem(0)).name);
        // The same two entries are also stored in the local database as children of the root item.
        assertEquals(2, app().getDatabaseService().getChildItems(app().getDatabaseService().getRootItem()).size());

        shadowOf(list).performItemClick(1);
        final Intent next = shadowOf(activity).getNextStartedActivity();
        // The cast makes both arguments primitive so the numeric overload of assertEquals is used;
        // the -1 default makes a missing extra fail.
        assertEquals((int) docs.id, next.getIntExtra(MainActivity.EXTRA_PARENT_ID, -1));
    }
}
