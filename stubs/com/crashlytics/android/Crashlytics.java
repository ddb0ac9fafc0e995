/*
 * Stand-in of the Crashlytics crash reporting service (the service can't be had): what would be
 * reported is logged.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }
}
