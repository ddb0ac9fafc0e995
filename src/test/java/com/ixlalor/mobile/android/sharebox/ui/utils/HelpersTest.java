/*
 * Tests Kotlin extension helpers on Context, called from Java through ContextExtensionKt, and the
 * presenter handling of BasePresenterActivity. Connectivity is checked by switching the shadow
 * ConnectivityManager's active network between mobile, Wi-Fi and none. A denied permission result
 * must skip the granted action and show the refusal text in the activity. RecordingActivity logs
 * presenter callbacks to static state, so the test can check that a single presenter is created,
 * kept across a recreate, and attached, detached and destroyed in step with the lifecycle.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.news.SettingsNewsActivity;
import com.ixlalor.mobile.android.sharebox.ui.base.BasePresenter;
import com.ixlalor.mobile.android.sharebox.ui.base.BasePresenterActivity;
import com.ixlalor.mobile.android.sharebox.ui.base.PresenterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static com.ixlalor.mobile.android.sharebox.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Records what the presenter base activity does with its presenter. */
    public static class RecordingActivity extends BasePresenterActivity<BasePresenter<RecordingActivity>, RecordingActivity> {
        /**
         * Static so the record spans every activity instance that recreate produces.
         */
        static final List<String> events = new ArrayList<>();
        /**
         * Counts how often the factory was asked for a presenter.
         */
        static int created;

        BasePresenter<RecordingActivity> presenter() {
            // Exposes the base class's presenter field so the test can compare instances across a
            // recreate.
            return presenter;
        }

        @Override
        protected PresenterFactory<BasePresenter<RecordingActivity>> getPresenterFactory() {
            // Each call of the factory counts itself and builds a presenter that only records its
            // callbacks.
            return () -> {
                created++;
                return new BasePresenter<RecordingActivity>() {
                    @Override
                    public void onViewAttached(RecordingActivity view) {
                        events.add("attached");
                    }

                    @Override
                    public void onViewDetached() {
                        events.add("detached");
                    }

                    @Override
                    public void onDestroy() {
                        events.add("destroyed");
                    }
                };
            };
        }
    }

    @Test
    public void connectivityIsReadFromTheActiveNetwork() {
        final ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // A connected mobile network counts as online but not as Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ContextExtensionKt.isOnline(app()));
        assertFalse(ContextExtensionKt.isConnectedToWifi(app()));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ContextExtensionKt.isConnectedToWifi(app()));
        // No active network at all reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ContextExtensionKt.isOnline(app()));
    }

    @Test
    public void aRefusedPermissionShowsWhyItIsNeeded() {
        final SettingsNewsActivity activity = Robolectric.buildActivity(SettingsNewsActivity.class).setup().get();
        final boolean[] granted = {false};
        // The results array holds PERMISSION_DENIED for the requested permission; the last
        // argument, run only on a grant, is a Kotlin function, so from Java it returns null for
        // its Unit result.
        ContextExtensionKt.handlePermissionRequestResult(activity, new int[]{PackageManager.PERMISSION_DENIED},
                Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.storage_permission_refused, R.string.go_to_app_settings,
                () -> {
                    granted[0] = true;
                    return null;
                });
        // Runs what the helper posted to the main thread, so the message is on screen before the
        // check.
        ShadowLooper.idleMainLooper();
        assertFalse(granted[0]);
        // The refusal text is expected somewhere in the activity's window.
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.storage_permission_refused)));
    }

    @Test
    public void thePresenterSurvivesRecreationAndFollowsStartAndStop() {
        final ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        final BasePresenter<RecordingActivity> presenter = controller.get().presenter();
        // recreate replaces the activity instance, as a configuration change would.
        controller.recreate();
        // The new instance holds the very same presenter object.
        assertEquals(presenter, controller.get().presenter());
        // The factory ran once, so recreation reused the kept presenter rather than building
        // another.
        assertEquals(1, RecordingActivity.created);
        controller.pause().stop().destroy();
        // Destroyed appears once, at the final destroy, so recreating only detaches the presenter
        // and attaches it to the new instance.
        assertEquals(List.of("attached", "detached", "attached", "detached", "destroyed"), RecordingActivity.events);
    }
}
