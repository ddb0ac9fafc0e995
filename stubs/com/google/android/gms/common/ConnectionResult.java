/*
 * Stand-in of Google Play services' ConnectionResult (the real library is not served): only the
 * constant the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
