package com.ixlalor.mobile.android.sharebox.log;

import android.util.Log;

/**
 * Logging over android.util.Log. The tag is the simple class name of the object given, or its full
 * name for an anonymous class.
 */
public final class ShareBoxLogger {

    private ShareBoxLogger() {
    }

    private static String tag(Object tag) {
        if (tag == null) {
            return "ShareBox";
        }
        final Class<?> clazz = tag.getClass();
        return clazz.isAnonymousClass() ? clazz.getName() : clazz.getSimpleName();
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void w(Object tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void w(Object tag, String msg, Throwable t) {
        Log.w(tag(tag), msg, t);
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void e(Object tag, String msg, Throwable t) {
        Log.e(tag(tag), msg, t);
    }
}
