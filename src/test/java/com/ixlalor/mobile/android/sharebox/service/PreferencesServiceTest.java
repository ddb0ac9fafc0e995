/*
 * Checks, under Robolectric, the preferences service that the application hands out. Credentials
 * count only once both a login and a password are set, and the stored password differs from the
 * plain text. Account usages survive a round trip, with unknown names dropped. The config is kept
 * as JSON, and bad JSON reads back as null. Clear empties both the service's own store and the
 * default shared preferences. setUp takes the service from the application. Some tests also write
 * raw values through getApplicationPreference, to feed the service stored text it did not write
 * itself.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.support.v7.preference.PreferenceManager;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.model.bean.AccountUsage;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesServiceTest {

    private ShareBoxApplication app;
    private PreferencesService preferences;

    @Before
    public void setUp() {
        // The opening assertFalse of the first test relies on Robolectric building a fresh
        // application, with empty stored preferences, for each test.
        app = (ShareBoxApplication) RuntimeEnvironment.getApplication();
        preferences = app.getPreferencesService();
    }

    @Test
    public void credentialsAreStoredEncryptedAndNeedBothParts() {
        assertFalse(preferences.containsCredentials());
        preferences.setLogin("bob");
        // A login alone is not enough: containsCredentials also needs the password.
        assertFalse(preferences.containsCredentials());
        preferences.setPassword("secret");
        assertTrue(preferences.containsCredentials());

        // Reads the raw stored value directly, to show it is not the plain text while getPassword
        // still gives the plain text back.
        final String stored = app.getApplicationPreference().cryptedPassword().get();
        assertNotEquals("secret", stored);
        assertEquals("secret", preferences.getPassword());

        // An empty login counts as missing, so credentials are gone again even though the password
        // is still stored.
        preferences.setLogin("");
        assertFalse(preferences.containsCredentials());
    }

    @Test
    public void accountUsagesRoundTripAndSkipUnknownNames() {
        preferences.setAccountUsages(EnumSet.of(AccountUsage.FILES, AccountUsage.NOTES));
        assertEquals(EnumSet.of(AccountUsage.FILES, AccountUsage.NOTES), preferences.getAccountUsages());

        // Puts a raw ';'-separated value straight into storage, trailing separator included; the
        // test expects the name BOGUS to be skipped rather than to fail the whole read.
        app.getApplicationPreference().accountUsages().put("PHOTOS;BOGUS;");
        assertEquals(EnumSet.of(AccountUsage.PHOTOS), preferences.getAccountUsages());
    }

    @Test
    public void configIsKeptAsJsonAndBadJsonGivesNull() {
        final Config config = new Config();
        config.userId = 42;
        config.rootItemId = 7;
        preferences.setConfig(config);
        assertEquals(42, preferences.getConfig().userId);
        assertEquals(7, preferences.getConfig().rootItemId);

        // Unparseable stored text must make getConfig return null instead of throwing.
        app.getApplicationPreference().config().put("{not json");
        assertNull(preferences.getConfig());
    }

    @Test
    public void clearWipesBothStores() {
        preferences.setLogin("bob");
        preferences.setPassword("secret");
        preferences.setPinCode("1234");
        // A key written to the default shared preferences, outside the service's own store, to
        // prove that clear wipes that file too.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("x", true).commit();

        preferences.clear();

        assertFalse(preferences.containsCredentials());
        assertFalse(preferences.hasPinCode());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("x"));
    }
}
