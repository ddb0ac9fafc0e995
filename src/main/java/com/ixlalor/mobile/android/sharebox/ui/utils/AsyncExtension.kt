/*
 * Cancels a future with interruption unless it is already cancelled.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import java.util.concurrent.Future

fun Future<*>.cancel() {
    if (!isCancelled) {
        cancel(true)
    }
}
