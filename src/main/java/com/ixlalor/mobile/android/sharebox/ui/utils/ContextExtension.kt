/*
 * Shows and hides the soft keyboard, looks up colours and drawables through compat calls, checks
 * and answers runtime permission requests, reports network state and reads the battery level. The
 * helpers share no state; each reads a system service or resource when called.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.BatteryManager
import android.provider.Settings
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.ixlalor.mobile.android.sharebox.R

import org.jetbrains.anko.connectivityManager
import org.jetbrains.anko.inputMethodManager

fun Activity.openKeyboard() {
    // Does nothing when no view has focus, since the keyboard needs a target view.
    if (null != currentFocus) {
        inputMethodManager.showSoftInput(currentFocus, 0)
    }
}

fun Activity.closeKeyboard(targetView: View? = null) {
    // Prefers the given view's window token and falls back to the focused view; with neither
    // attached, nothing is hidden.
    val token = targetView?.windowToken ?: currentFocus?.windowToken
    token?.let {
        inputMethodManager.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

fun Context.getColorCompat(@ColorRes colorRes: Int): Int =
        ContextCompat.getColor(this, colorRes)

/**
 * Throws instead of returning null, so callers always get a non-null Drawable.
 */
fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable =
        ContextCompat.getDrawable(this, drawableRes)
                ?: throw IllegalStateException("Resource drawable not found")

fun Context.hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Runs the callback on grant; otherwise shows a snackbar whose length and action depend on whether
 * the user chose never to be asked again.
 */
fun AppCompatActivity.handlePermissionRequestResult(grantResults: IntArray,
                                                    permission: String,
                                                    @StringRes permissionRefused: Int,
                                                    @StringRes goToSettings: Int,
                                                    onPermissionGranted: () -> Unit) {
    // Only the first result is checked, so this expects a single-permission request; an empty
    // array counts as a denial.
    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        onPermissionGranted()
    } else {
        // Permission has been denied: tell the user why it is needed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // A true rationale flag means the user denied without choosing 'never ask again', so
            // only the reason is shown.
            Snackbar.make(findViewById(android.R.id.content),
                    permissionRefused,
                    Snackbar.LENGTH_SHORT)
                    .show()
        } else {
            // Permission has been denied before with 'never ask again'.
            // Here we will direct user to the App Info screen.
            val snackbar = Snackbar.make(findViewById(android.R.id.content),
                    permissionRefused,
                    Snackbar.LENGTH_LONG)
            snackbar.setActionTextColor(snackbar.context.getColorCompat(R.color.cloud))
            snackbar.setAction(goToSettings) {
                // Opens this app's details page in system settings; the package URI selects the
                // app, and the flags start it in a fresh task.
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    data = Uri.fromParts("package", snackbar.context.packageName, null)
                }.also {
                    startActivity(it)
                }
            }.show()
        }
    }
}

/**
 * Same flow as the activity version, but it anchors the snackbar to the fragment's own view and
 * launches through the fragment's startActivity.
 */
fun Fragment.handlePermissionRequestResult(grantResults: IntArray,
                                           permission: String,
                                           @StringRes permissionRefused: Int,
                                           @StringRes goToSettings: Int,
                                           onPermissionGranted: () -> Unit) {
    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        onPermissionGranted()
    } else {
        // Permission has been denied: tell the user why it is needed.
        if (shouldShowRequestPermissionRationale(permission)) {
            // With no fragment view, for example before onCreateView or after the view is
            // destroyed, no snackbar is shown.
            view?.let {
                Snackbar.make(it,
                        permissionRefused,
                        Snackbar.LENGTH_SHORT)
                        .show()
            }
        } else {
            // Permission has been denied before with 'never ask again'.
            // Here we will direct user to the App Info screen.
            view?.let {
                val snackbar = Snackbar.make(it,
                        permissionRefused,
                        Snackbar.LENGTH_LONG)
                snackbar.setActionTextColor(snackbar.context.getColorCompat(R.color.cloud))
                snackbar.setAction(goToSettings) {
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        data = Uri.fromParts("package", snackbar.context.packageName, null)
                    }.also {
                        startActivity(it)
                    }
                }.show()
            }
        }
    }
}

fun Context.isOnline(): Boolean {
    // Counts a network that is still connecting as online; with no active network the result is
    // false.
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
}

fun Context.isConnectedToWifi(): Boolean {
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null
            && activeNetworkInfo.isConnectedOrConnecting
            && activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
}

fun Context.isConnectedToMobileNetwork(): Boolean {
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE
}

fun Context.getBatteryPercentage(): Float {
    val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    // Registering a null receiver for this sticky broadcast returns its last intent without
    // registering anything.
    val batteryStatus = registerReceiver(null, iFilter)
    val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
    // Returns a fraction, not a percentage: level 45 with scale 100 gives 0.45.
    return level / scale.toFloat()
}
