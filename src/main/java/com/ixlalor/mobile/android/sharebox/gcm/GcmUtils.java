/*
 * Manages GCM registration. It checks that Play services are usable, gets a registration id off
 * the main thread and stores it in preferences, and clears it on unregister. The stored id is the
 * only record of registration: registration contacts GCM only when that id is empty. Callbacks run
 * on the main thread after the stored id changes, or at once on the caller's thread when there is
 * nothing to do.
 */
package com.ixlalor.mobile.android.sharebox.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;

import java.io.IOException;

public class GcmUtils {

    /**
     * Checks Google Play services and registration.
     * 
     * @param activity
     * @param requestCode for the call to {@link GooglePlayServicesUtil#getErrorDialog(int, Activity, int)}
     */
    public static void checkPlayServicesAndRegistration(final Activity activity, final int requestCode) {
        // Registration happens only when Play services are usable, and no callback is passed. When
        // a recoverable error is found, checkPlayServices shows the error dialog instead.
        if (checkPlayServices(activity, requestCode)) {
            registration(activity, null);
        } else {
            ShareBoxLogger.i(activity, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Checks if device is registered.
     * 
     * @param context
     * @return true if the current device is registered.
     */
    public static boolean isRegister(final Context context) {
        // Reads the stored id only; GCM is not asked whether the id is still valid.
        return !TextUtils.isEmpty(((ShareBoxApplication) context.getApplicationContext()).getPreferencesService()
                .getGCMRegistrationId());
    }

    /** Registers the application with GCM. */
    public static void registration(final Context context, final Runnable callback) {
        final ShareBoxApplication application = (ShareBoxApplication) context.getApplicationContext();
        final PreferencesService preferencesService = application.getPreferencesService();
        final Configuration configuration = application.getConfiguration();

        final String gRid = preferencesService.getGCMRegistrationId();
        ShareBoxLogger.i(context, "gcm registration:" + gRid);
        // An id that is already stored skips the network entirely and runs the callback right away
        // on the calling thread.
        if (TextUtils.isEmpty(gRid)) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(final Void... params) {
                    try {
                        // register blocks on network I/O, which is why it runs in doInBackground.
                        return GoogleCloudMessaging.getInstance(context).register(configuration.gcmSenderId);
                    } catch (final IOException e) {
                        ShareBoxLogger.e(this, "error while gcm registration", e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final String regid) {
                    // When registration fails (null) or returns an empty id, nothing is stored and
                    // the callback is never run, so the caller gets no signal.
                    if (TextUtils.isEmpty(regid)) {
                        return;
                    }
                    // onPostExecute runs on the main thread, so the id is stored before the
                    // callback sees it.
                    preferencesService.setGCMRegistrationId(regid);
                    ShareBoxLogger.i(this, "gcm registration:" + regid);
                    if (callback != null) {
                        callback.run();
                    }
                }
            }.execute();
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Mirrors registration. With no stored id, the callback runs at once. Otherwise GCM unregister
     * runs in the background and the stored id is cleared afterwards.
     */
    public static void unregister(final Context context, final Runnable callback) {
        final PreferencesService preferencesService =
                ((ShareBoxApplication) context.getApplicationContext()).getPreferencesService();

        final String gRid = preferencesService.getGCMRegistrationId();
        ShareBoxLogger.i(context, "gcm registration:" + gRid);
        if (!TextUtils.isEmpty(gRid)) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(final Void... params) {
                    try {
                        GoogleCloudMessaging.getInstance(context).unregister();
                        return Boolean.TRUE;
                    } catch (final IOException e) {
                        ShareBoxLogger.e(this, "error while gcm registration", e);
                        return Boolean.FALSE;
                    }
                }

                @Override
                protected void onPostExecute(final Boolean regid) {
                    // The id is cleared even when unregister failed (FALSE), so isRegister reports
                    // false and the next registration asks GCM for a new id.
                    preferencesService.setGCMRegistrationId(null);
                    ShareBoxLogger.i(this, "gcm unregister:" + regid);
                    if (callback != null) {
                        callback.run();
                    }
                }
            }.execute();
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A non-Activity context gets no dialog, as
     * does an error the user cannot fix; the method still returns false in those cases.
     */
    public static boolean checkPlayServices(final Context context, final int requestCode) {
        final Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (activity != null && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The request code comes back to the activity in its result, so the activity can
                // tell this dialog's outcome apart from others.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, requestCode).show();
            }
            return false;
        }
        return true;
    }
}
