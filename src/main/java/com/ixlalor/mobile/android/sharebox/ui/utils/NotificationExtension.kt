/*
 * Creates a low-importance notification channel on Android O and later, returning early when a
 * channel with that id already exists so it stays untouched.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.support.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationManager.createChannel(id: String, name: String) {
    val channel = getNotificationChannel(id)
    if (channel != null) {
        return
    }
    NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
            .also { createNotificationChannel(it) }
}
