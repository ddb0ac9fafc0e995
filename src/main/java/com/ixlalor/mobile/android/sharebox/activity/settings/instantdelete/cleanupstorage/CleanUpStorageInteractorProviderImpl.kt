/*
 * Runs InstantDeleteManager's size query and clean-up on one background thread and posts each
 * result to the main thread.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage

import android.os.Handler
import android.os.Looper
import com.ixlalor.mobile.android.sharebox.service.InstantDeleteManager
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Computes the cleanable size and cleans up off the main thread; the callbacks run on it.
 */
class CleanUpStorageInteractorProviderImpl(private val instantDeleteManager: InstantDeleteManager) {

    /**
     * A single thread runs tasks in submit order, so a clean-up requested during the size query
     * waits for the query to finish.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The Future lets the caller cancel the work; the callback runs on the main thread only after
     * the work finishes.
     */
    fun cleanableStorage(callback: (Long) -> Unit): Future<*> = executor.submit {
        val size = instantDeleteManager.cleanableStorage
        mainHandler.post { callback(size) }
    }

    fun cleanUp(callback: () -> Unit): Future<*> = executor.submit {
        instantDeleteManager.cleanUp()
        mainHandler.post { callback() }
    }
}
