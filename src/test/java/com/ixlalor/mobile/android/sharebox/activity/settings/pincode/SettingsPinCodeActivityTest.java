/*
 * Tests for the PIN code feature. The settings screen stores a 4-digit PIN in encrypted form and
 * rejects a PIN that is too short or does not match its confirmation. Once a PIN exists, resuming
 * another activity starts PinCodeActivity. That lock screen stays open on a wrong PIN and finishes
 * on the right one. A pause and resume right after unlocking does not ask again, but resuming
 * after the main looper's clock has moved on by two seconds does.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.pincode;

import android.app.Activity;
import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.news.SettingsNewsActivity;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPinCodeActivityTest {

    private final PreferencesService preferences = app().getPreferencesService();

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Fills the PIN and confirmation fields and presses save, leaving any result in the latest
     * toast.
     */
    private static void savePin(Activity activity, String pin, String confirmation) {
        type(activity, R.id.editTextPinCode, pin);
        type(activity, R.id.editTextPinCodeConfirm, confirmation);
        activity.findViewById(R.id.buttonPinCodeSave).performClick();
    }

    @Test
    public void thePinIsSetEncryptedThenRemoved() {
        final Activity activity = Robolectric.buildActivity(SettingsPinCodeActivity.class).setup().get();
        // The checkbox turns the PIN option on; clicking it again at the end removes the stored
        // PIN.
        activity.findViewById(R.id.checkBoxPinCode).performClick();
        savePin(activity, "1234", "1234");
        assertTrue(preferences.hasPinCode());
        assertEquals("1234", preferences.getPinCode());
        // getPinCode returns the plain PIN while the raw preference holds something else, so the
        // value is stored encrypted and decrypted on read.
        assertNotEquals("1234", app().getApplicationPreference().cryptedPinCode().get());

        activity.findViewById(R.id.checkBoxPinCode).performClick();
        assertFalse(preferences.hasPinCode());
    }

    @Test
    public void aWrongLengthOrAMismatchStoresNothing() {
        final Activity activity = Robolectric.buildActivity(SettingsPinCodeActivity.class).setup().get();
        activity.findViewById(R.id.checkBoxPinCode).performClick();
        // Two digits are rejected for length, while the four-digit PIN in the other test is
        // accepted.
        savePin(activity, "12", "12");
        assertEquals(activity.getString(R.string.PINCODE_LENGTH), ShadowToast.getTextOfLatestToast());
        savePin(activity, "1234", "4321");
        assertEquals(activity.getString(R.string.PINCODE_MISMATCH), ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.hasPinCode());
    }

    @Test
    public void comingBackToTheFrontAsksForThePin() {
        preferences.setPinCode("1234");
        // With a PIN set, resuming an unrelated screen starts the lock screen.
        final ActivityController<SettingsNewsActivity> news = Robolectric.buildActivity(SettingsNewsActivity.class).setup();
        assertEquals(PinCodeActivity.class.getName(),
                shadowOf(news.get()).getNextStartedActivity().getComponent().getClassName());

        // Robolectric does not launch the queued intent, so the lock screen is built separately.
        final ActivityController<PinCodeActivity> lockController = Robolectric.buildActivity(PinCodeActivity.class).setup();
        final PinCodeActivity lock = lockController.get();
        type(lock, R.id.editTextPinCode, "0000");
        lock.findViewById(R.id.buttonPinCodeUnlock).performClick();
        assertEquals(lock.getString(R.string.PINCODE_WRONG), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        type(lock, R.id.editTextPinCode, "1234");
        lock.findViewById(R.id.buttonPinCodeUnlock).performClick();
        assertTrue(lock.isFinishing());
        lockController.pause().destroy();

        // Right after unlocking, a quick pause and resume asks for nothing.
        news.pause().resume();
        assertNull(shadowOf(news.get()).getNextStartedActivity());

        news.pause();
        // Moves the main looper clock forward two seconds while paused, long enough for the next
        // resume to lock again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        news.resume();
        assertEquals(PinCodeActivity.class.getName(),
                shadowOf(news.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
