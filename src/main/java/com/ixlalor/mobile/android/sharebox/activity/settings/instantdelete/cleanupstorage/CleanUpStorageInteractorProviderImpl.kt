package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage

import com.ixlalor.mobile.android.sharebox.service.InstantDeleteManager

/**
 * Computes the cleanable size and cleans up off the main thread.
 */
class CleanUpStorageInteractorProviderImpl(private val instantDeleteManager: InstantDeleteManager) {
    // TODO [F]
}
