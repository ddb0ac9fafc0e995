/*
 * Tests for the instant upload settings. Turning the option on schedules a job and starts
 * InstantUploadService. One pass of that service reads camera media through a fake media provider,
 * sends the photo to the stub server's camera folder and records its path locally. Turning the
 * option off resets the related preferences, records and jobs. setUp writes a real 3-byte photo
 * under a temp DCIM/Camera folder and registers CameraMediaStore. It also makes WiFi the active
 * network, and two tests switch networks through network().
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantupload;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.TestSupport;
import com.ixlalor.mobile.android.sharebox.gallerysync.GalleryStubProvider;
import com.ixlalor.mobile.android.sharebox.service.ApplicationPreference;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsInstantUploadActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server(true);

    /** The MediaStore with one camera photo. */
    public static class CameraMediaStore extends GalleryStubProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp sets the path
         * before registering the provider.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            final MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            if (uri.getPath().contains("images")) {
                cursor.addRow(new Object[]{photo});
            }
            return cursor;
        }
    }

    private File photo;
    /**
     * These fields are read when the test instance is built, after Robolectric has created the
     * application.
     */
    private final ApplicationPreference preference = app().getApplicationPreference();
    private final DatabaseService db = app().getDatabaseService();
    private final JobScheduler jobs = app().getSystemService(JobScheduler.class);

    @Before
    public void setUp() throws Exception {
        final File camera = new File(Files.createTempDirectory("sdcard").toFile(), "DCIM/Camera");
        camera.mkdirs();
        photo = new File(camera, "IMG_1.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        CameraMediaStore.photo = photo.getPath();
        // Registered under "media", the MediaStore authority, so the service's MediaStore queries
        // reach this stub.
        Robolectric.buildContentProvider(CameraMediaStore.class).create("media");
        // WiFi by default, so a WiFi-only setting does not hold uploads back.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager type.
     */
    private static void network(int type) {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static CheckBox box(SettingsInstantUploadActivity activity, int id) {
        // Each setting id names a row layout whose first child is its checkbox.
        return (CheckBox) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    private static void upload() {
        // Runs one upload pass synchronously on the test thread.
        Robolectric.buildIntentService(InstantUploadService.class).create().handleIntent();
    }

    @Test
    public void turningItOnUploadsTheCameraMediaAndOffResetsEverything() throws Exception {
        // Granted in advance so that enabling does not stop at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Instant delete is switched on first so the test can show that turning instant upload off
        // also clears it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(R.string.key_instant_delete_enabled), true).commit();
        final SettingsInstantUploadActivity activity = Robolectric.buildActivity(SettingsInstantUploadActivity.class).setup().get();

        box(activity, R.id.checkBoxInstantUpload).performClick();
        assertTrue(preference.instantUpload().get());
        // Enabling schedules a pending job with id 1001 and also starts the upload service
        // straight away.
        assertNotNull(jobs.getPendingJob(1001));
        assertEquals(InstantUploadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        upload();
        final StubServer.Node sent = server.children(server.cameraFolder().id).get(0);
        assertEquals("IMG_1.jpg", sent.name);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.getData(sent.id));
        assertEquals(photo.getPath(), db.getInstantUploadFiles().get(0));

        // The WiFi-only box starts checked, so this click sets the WiFi preference to false.
        box(activity, R.id.checkBoxOnWiFi).performClick();
        assertFalse(preference.instantUploadWifi().get());
        // Turning instant upload off restores WiFi-only to true and re-checks its box, as the
        // following asserts show.
        box(activity, R.id.checkBoxInstantUpload).performClick();
        assertFalse(preference.instantUpload().get());
        assertTrue(preference.instantUploadWifi().get());
        assertTrue(box(activity, R.id.checkBoxOnWiFi).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(app().getString(R.string.key_instant_delete_enabled), true));
        // Switching off also forgets the recorded uploads and cancels both jobs, 1001 and 1002.
        assertTrue(db.getInstantUploadFiles().isEmpty());
        assertNull(jobs.getPendingJob(1001));
        assertNull(jobs.getPendingJob(1002));
    }

    @Test
    public void aRefusedPermissionUnchecksTheBox() {
        final SettingsInstantUploadActivity activity = Robolectric.buildActivity(SettingsInstantUploadActivity.class).setup().get();
        // Without the storage permission the click only asks for it, so the preference stays off.
        box(activity, R.id.checkBoxInstantUpload).performClick();
        assertFalse(preference.instantUpload().get());

        // The denial is delivered straight to the fragment found by its class-name tag, using
        // request code 123.
        activity.getSupportFragmentManager().findFragmentByTag(SettingsInstantUploadFragment.class.getName()).onRequestPermissionsResult(123,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(box(activity, R.id.checkBoxInstantUpload).isChecked());
    }

    @Test
    public void wifiOnlyWaitsForWifiAndAKnownFingerprintIsNotStoredTwice() {
        // Enabled through the preference alone, without the screen, with the WiFi-only setting
        // left at its default.
        preference.instantUpload().put(true);
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network nothing is uploaded or recorded, because the WiFi-only default holds
        // the upload back.
        upload();
        assertTrue(db.getInstantUploadFiles().isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        upload();
        // After the local records are wiped, a third pass still leaves one file on the server but
        // records the path again, so the photo is not sent twice.
        db.clearInstantUploadFiles();
        upload();
        assertEquals(1, server.children(server.cameraFolder().id).size());
        assertEquals(1, db.getInstantUploadFiles().size());
    }
}
