/*
 * Drives LoginActivity through its form against the stub server. Right credentials must store the
 * login, an encrypted password, the config's root id and the root item, make the account syncable,
 * and open MainActivity. Blank or wrong credentials must store nothing and leave the screen open.
 */
package com.ixlalor.mobile.android.sharebox.activity.login;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.note.db.NotesContract;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server(false);

    private LoginActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String login, String password) {
        ((EditText) activity.findViewById(R.id.editTextLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.textViewMessage)).getText().toString();
    }

    @Test
    public void loginStoresCredentialsConfigAndRootThenOpensTheMainScreen() {
        submit("bob", "secret");
        // Login completes asynchronously, so the test waits for the activity to finish.
        await(activity::isFinishing);

        final PreferencesService preferences = app().getPreferencesService();
        assertEquals("bob", preferences.getLogin());
        assertEquals("secret", preferences.getPassword());
        // The stored preference differs from the clear text while getPassword gives the clear text
        // back, so the password is kept encrypted.
        assertNotEquals("secret", app().getApplicationPreference().cryptedPassword().get());
        assertEquals(server.getRootId(), preferences.getConfig().rootItemId);
        assertEquals("My files", app().getDatabaseService().getRootItem().name);
        final Account account = ShareBoxAccountUtils.getAccount(activity);
        // A value of 1 means the account is syncable for notes, and on the next line for the
        // gallery provider.
        assertEquals(1, ContentResolver.getIsSyncable(account, NotesContract.AUTHORITY));
        assertEquals(1, ContentResolver.getIsSyncable(account, "com.packfnacsecurite.fnaccloud.gallery.stub.provider"));
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongCredentialsStoreNothing() {
        // A password of only blanks counts as empty. The message is checked without waiting, so it
        // is set before any request is made.
        submit("bob", " ");
        assertEquals(activity.getString(R.string.EMPTY_FIELDS), message());

        submit("bob", "wrong");
        // Wrong credentials go to the server, so this message needs await.
        await(() -> message().equals(activity.getString(R.string.BAD_CREDENTIALS)));
        // Nothing is stored on failure and the screen stays open.
        assertFalse(app().getPreferencesService().containsCredentials());
        assertNull(app().getDatabaseService().getRootItem());
        assertFalse(activity.isFinishing());
    }
}
