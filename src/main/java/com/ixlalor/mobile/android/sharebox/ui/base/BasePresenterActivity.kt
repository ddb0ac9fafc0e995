/*
 * Keeps the presenter in a ViewModel so the same instance survives configuration changes, building
 * it through the subclass's factory only when the ViewModel holds none. The activity attaches
 * itself as the view in onStart and detaches in onStop, so the presenter sees the view only while
 * it is visible.
 */
package com.ixlalor.mobile.android.sharebox.ui.base

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity

abstract class BasePresenterActivity<out P : BasePresenter<V>, V> : BaseShareboxActivity() {

    protected lateinit var presenter: @UnsafeVariance P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore the presenter instance if possible in order to cope with orientation changes
        @Suppress("UNCHECKED_CAST")
        val vm = ViewModelProviders.of(this).get(PresenterViewModel::class.java)
        if (vm.presenter == null) {
            @Suppress("UNCHECKED_CAST")
            vm.presenter = getPresenterFactory().create() as BasePresenter<View>
        }

        @Suppress("UNCHECKED_CAST")
        presenter = vm.presenter as P
    }

    override fun onStart() {
        super.onStart()
        @Suppress("UNCHECKED_CAST")
        presenter.onViewAttached(this as V)
    }

    override fun onStop() {
        presenter.onViewDetached()
        super.onStop()
    }

    protected abstract fun getPresenterFactory(): PresenterFactory<@UnsafeVariance P>
}
