package com.ixlalor.mobile.android.sharebox.activity.main;

import android.content.Intent;

import com.ixlalor.mobile.android.sharebox.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aNewUserIsSentToTheLoginScreen() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
