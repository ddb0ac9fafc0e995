/*
 * Pairs the clean-up storage screen's view calls with the presenter's single click handler.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage

import com.ixlalor.mobile.android.sharebox.ui.base.BasePresenter

interface CleanUpStorageContract {

    interface View {
        fun showProgressView()
        fun hideProgressView()
        /**
         * Called only with sizes above zero; zero or less leads to showEmptyCleanableStorage
         * instead.
         */
        fun showCleanableStorage(storage: Long)
        fun showEmptyCleanableStorage()
        fun showSuccessCleanUp()
    }

    interface Presenter : BasePresenter<View> {
        fun onCleanStorageClicked()
    }
}
