package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage

class CleanUpStoragePresenterImpl(private val provider: CleanUpStorageInteractorProviderImpl) :
        CleanUpStorageContract.Presenter {

    override fun onViewAttached(view: CleanUpStorageContract.View) {
        // TODO [F]
    }

    override fun onViewDetached() {
        // TODO [F]
    }

    override fun onDestroy() {
        // TODO [F]
    }

    override fun onCleanStorageClicked() {
        // TODO [F]
    }
}
