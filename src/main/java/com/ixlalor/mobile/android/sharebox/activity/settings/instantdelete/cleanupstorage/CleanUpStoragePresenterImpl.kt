/*
 * Drives the clean-up screen. It asks for the cleanable size on the first attach, cleans up on
 * click, and sends each result to the attached view or keeps it for the next attach.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage

import com.ixlalor.mobile.android.sharebox.ui.utils.cancel
import java.util.concurrent.Future

/**
 * Shows the cleanable size, then cleans up on demand. A result that comes while no view is
 * attached waits for the next attach.
 */
class CleanUpStoragePresenterImpl(private val provider: CleanUpStorageInteractorProviderImpl) :
        CleanUpStorageContract.Presenter {

    private var view: CleanUpStorageContract.View? = null
    private var pendingResult: ((CleanUpStorageContract.View) -> Unit)? = null
    private val futures = mutableListOf<Future<*>>()

    override fun onViewAttached(view: CleanUpStorageContract.View) {
        this.view = view
        val result = pendingResult
        if (result != null) {
            pendingResult = null
            result(view)
        } else if (futures.isEmpty()) {
            view.showProgressView()
            futures += provider.cleanableStorage { size ->
                deliver { if (size > 0) it.showCleanableStorage(size) else it.showEmptyCleanableStorage() }
            }
        }
    }

    override fun onViewDetached() {
        view = null
    }

    override fun onDestroy() {
        futures.forEach { it.cancel() }
    }

    override fun onCleanStorageClicked() {
        // Progress shows only if a view is attached when the click arrives.
        view?.showProgressView()
        futures += provider.cleanUp { deliver { it.showSuccessCleanUp() } }
    }

    private fun deliver(result: (CleanUpStorageContract.View) -> Unit) {
        val attached = view
        // Only one result waits: a second one that arrives while no view is attached replaces the
        // first.
        if (attached != null) result(attached) else pendingResult = result
    }
}
