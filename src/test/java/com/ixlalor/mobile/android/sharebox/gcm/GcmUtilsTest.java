/*
 * Walks GcmUtils through one full cycle in Robolectric, counting callbacks and reading the stored
 * id from the preferences service. The cycle is a Play Services check, a first registration, a
 * repeat registration and an unregister.
 */
package com.ixlalor.mobile.android.sharebox.gcm;

import android.app.Activity;

import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GcmUtilsTest {

    @Test
    public void registrationStoresTheIdThenUnregisterClearsIt() {
        final Activity activity = Robolectric.buildActivity(MainActivity.class).get();
        final AtomicInteger callbacks = new AtomicInteger();
        assertTrue(GcmUtils.checkPlayServices(activity, 1));
        assertFalse(GcmUtils.isRegister(activity));

        // The first registration completes asynchronously, so wait for its callback before reading
        // the stored id.
        GcmUtils.registration(activity, callbacks::incrementAndGet);
        await(() -> callbacks.get() == 1);
        final String id = app().getPreferencesService().getGCMRegistrationId();
        assertTrue(GcmUtils.isRegister(activity));

        // When an id is already stored, the callback fires before registration returns, since it
        // is asserted without waiting, and the id stays the same.
        GcmUtils.registration(activity, callbacks::incrementAndGet);
        assertEquals(2, callbacks.get());
        assertEquals(id, app().getPreferencesService().getGCMRegistrationId());

        GcmUtils.unregister(activity, callbacks::incrementAndGet);
        // Unregistering is asynchronous again; a count of 3 means each of the three calls called
        // back exactly once.
        await(() -> callbacks.get() == 3);
        assertFalse(GcmUtils.isRegister(activity));
    }
}
