package com.ixlalor.mobile.android.sharebox.ui.base

import android.arch.lifecycle.ViewModel

/**
 * Keeps the presenter across configuration changes; it is destroyed with the ViewModel.
 */
class PresenterViewModel : ViewModel() {

    var presenter: BasePresenter<View>? = null

    override fun onCleared() {
        presenter?.onDestroy()
        presenter = null
    }
}
