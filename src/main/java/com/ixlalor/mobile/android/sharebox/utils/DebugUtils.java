package com.ixlalor.mobile.android.sharebox.utils;

import com.crashlytics.android.Crashlytics;

public final class DebugUtils {

    private DebugUtils() {
    }

    /**
     * Reports a caught error to the crash reporting service.
     */
    public static void crashOrLogOnCrashlytics(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
